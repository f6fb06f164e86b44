// Stand-in for the UC game SDK (sign-in and payment service): hook for the game's own accounts.
package cn.uc.gamesdk;

public interface IGameUserLogin {
	GameUserLoginResult process(String loginName, String loginPassWord);
}
