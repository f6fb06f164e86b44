// Stand-in for the UC game SDK (sign-in and payment service): screen orientation.
package cn.uc.gamesdk;

public enum UCOrientation {
	LANDSCAPE
}
