package pa.app.ka10;

/**
 * UC-SDK接入所使用相关配置
 */
public class UCSdkConfig {
	//当前debug版本，项目中请置为false
	public static boolean debugMode = false;
	//CP的游戏ID，由UC游戏中心颁发
	public static int cpId = 0;
	//游戏ID，由UC游戏中心颁发
	public static int gameId = 554196;
	//服务器ID
	public static int serverId = 0;
}
