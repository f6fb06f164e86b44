/*
 * Wraps the UCGameSDK calls the game needs behind a singleton that is created on first use. init
 * stores the activity in a static field and checks the network. With no network a dialog offers
 * settings or exit; otherwise the SDK is initialised with a logout listener that can re-run init,
 * login or logout. Login runs on the UI thread, stores the SDK sid as both user id and token,
 * shows the float button and tells KA10Activity. Payments report back through one shared listener
 * that uses the ispayok flag, and most calls need init to have stored the activity first.
 */
package pa.app.ka10;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

public class SDKManager {

	/**
	 * Single shared instance, created on the first getInstance call and returned on every later
	 * one.
	 */
	private static SDKManager instance = null;
	/**
	 * Static, so every listener and UI-thread task reads the activity from the latest init call;
	 * it stays null until init runs.
	 */
	private static KA10Activity activity = null;
	
	
	/**
	 * Set to the same sid as sm_userid when login returns code 0; null before that.
	 */
	private String acess_token;
	private String sm_userid;
	/**
	 * Set by a successful payment callback and cleared by the -500 callback, so a -500 that
	 * follows a success reports no failure.
	 */
	private boolean ispayok = false;
	/**
	 * Amount sent by ucSdkPay; nothing in this class changes it from 0.
	 */
	private float amount = 0.00f; //支付金额
	
	public static SDKManager  getInstance()
	{
		if (instance != null)
			return instance;
		instance = new SDKManager();
		return instance;
	}
	
	/**
	 * Must run before login or pay, because they read the static activity; SDK init only happens
	 * if the network check passes.
	 */
	void init(KA10Activity factivity)
	{
		activity = factivity;
		this.SdkInit();
	}
	
	public void SdkInit()
	{
		checkNetwork();
	}
	
	/**
	 * With no network, shows a dialog instead of initialising: Settings opens the system settings
	 * with request code 0, and Exit ends the process. Nothing in this method runs the check again
	 * after the settings screen closes.
	 */
	public void checkNetwork() {
		if (!APNUtil.isNetworkAvailable(activity)) {
			AlertDialog.Builder _ab = new AlertDialog.Builder(activity);
			_ab.setMessage("网络未连接,请设置网络");
			_ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					activity.startActivityForResult(intent, 0);
				}
			});
			_ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
			_ab.show();
		} else {
			ucSdkInit();
		}
	}
	
	private void ucSdkInit()
	{
		//Notice SDK Logout
		try{
	    	// Registered before initSDK. Status -10 re-runs init, -11 starts login, 0 removes the
	    	// float button and logs in again, -2 calls logout; any other code is only logged.
	    	UCGameSDK.defaultSDK().setLogoutNotifyListener( 
				new UCCallbackListener<String>() {
					public void callback(int statuscode, String arg1) {
					    String _msg = "游戏接收到用户退出通知。" + arg1 + statuscode;
					    Log.e("UCGameSDK", _msg);
					    if(statuscode==-10)
						{
					    	ucSdkInit();
						}
					    if(statuscode==-11)
					    {
					    	ucSdkLogin();
					    }
					    if(statuscode==0)
					    {
					    	ucSdkDestoryFloatButton();
					    	ucSdkLogin();
					    }
						if(statuscode==-2)
						{
							ucSdkLogout();
						}
					}
				}
		    );
		}catch(UCCallbackListenerNullException le){}
		try {
			GameParamInfo _gpi = new GameParamInfo();
			_gpi.setCpId(UCSdkConfig.cpId);
			_gpi.setGameId(UCSdkConfig.gameId);
			_gpi.setServerId(UCSdkConfig.serverId);
			_gpi.setFeatureSwitch(new FeatureSwitch(true,false));
		    UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);//横屏
		    UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
		    // The init callback only logs the code and message; no state in this class depends on
		    // its result.
		    UCGameSDK.defaultSDK().initSDK(activity, UCLogLevel.DEBUG,UCSdkConfig.debugMode, _gpi, new UCCallbackListener<String>() {
				public void callback(int code, String msg) {
					Log.e("UCGameSDK", "UCGameSDK初始化接口返回数据" + " msg:" + msg + ",code:" + code + ",debug:" + UCSdkConfig.debugMode+"\n");
				}
			});
		}catch(UCCallbackListenerNullException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SdkLogin()
	{
			ucSdkLogin();
	}
	
	public static void Destory()
	{
	}
	
	public String getLoginToken()
	{
		return acess_token;
	}
	
	public String getSDKUserid()
	{
		return sm_userid;
	}
	
	protected Context getApplicationContext() {
		return activity;
	}
	
	/**
	 * Builds a PaymentInfo from the caller's order: extra becomes the custom info, userid becomes
	 * the role id as text, and orderid becomes the game's transaction number; server id, role name
	 * and grade are fixed. If pay throws UCCallbackListenerNullException, the exception is
	 * swallowed and the activity gets no success or failure call.
	 */
	public void SdkPay(String orderid, String prdouctname, long price, String extra,long userid)
	{
		
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setCustomInfo(extra);
		pInfo.setServerId(0);
		pInfo.setRoleId("" + userid);
		pInfo.setRoleName("游戏角色名");
		pInfo.setGrade("12");
		pInfo.setNotifyUrl("http://203.0.113.10/api_Android/other_platform/uc/Callback.php");
		pInfo.setAmount(price);
		pInfo.setTransactionNumCP(orderid);

	    try{
	    	UCGameSDK.defaultSDK().pay(getApplicationContext(),pInfo, payResultListener);
	    }catch(UCCallbackListenerNullException e){
	    	
	    }
	}
		
	
	/**
	 * Shared by both pay methods. Code 0 with an order reports success and sets ispayok; code -500
	 * reports failure only if no success came first, then resets the flag. Example: success then
	 * -500 gives one true call; -500 alone gives one false call. Other codes are ignored.
	 */
	private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>(){
		@Override
		public void callback(int statudcode,OrderInfo orderInfo) {
			if(statudcode == 0 && orderInfo != null){
				//支付成功。获取订单信息
				String ordereId = orderInfo.getOrderId();
				float orderAmount = orderInfo.getOrderAmount();
				int payWay = orderInfo.getPayWay();
				String payWayName = orderInfo.getPayWayName();
				System.out.print(ordereId+","+orderAmount+","+payWay+","+payWayName);
				ispayok = true;
				activity.NativeGouMaiSuccess(true,0);
				
				Log.e("UCGameSDKStatusCode", "SUCCESS");
			}
			if(statudcode == -500 ){
				Log.e("issucces", ""+ispayok);  //支付流程中退出
				if(!ispayok)
				{
					//支付失败
					activity.NativeGouMaiSuccess(false,0);
					Log.e("UCGameSDKStatusCode", "PAY_USER_EXIT");
				}
				
				ispayok = false;
			}
		}
	};
	
	
	/**
	 * Posts login to the UI thread. On code 0 the sid is stored as user id and token, the float
	 * button create and show tasks are queued in that order, and KA10Activity.LoginSuccess gets a
	 * fixed id; code -10 re-runs init.
	 */
	private void ucSdkLogin()
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String _gameAccountTitle = "松鼠大战";
				    UCCallbackListener<String> _loginCallbackListener = new UCCallbackListener<String>() {
				        public void callback(int code, String msg) {
						    Log.e("UCGameSDK222", "UCGameSdk登录接口返回数据:code="+code+",msg="+msg);
                            if(code==0){//登录成功，获取sid。可进入游戏。
				                sm_userid = UCGameSDK.defaultSDK().getSid();
				                acess_token = sm_userid;
				                ucSdkCreateFloatButton();
				                ucSdkShowFloatButton();
				                
				                KA10Activity.LoginSuccess(100001L);
				            }
                            if(code==-10){
                            	ucSdkInit();
                            }
                        }
                    };//创建登陆成功结果监听器
					
			    	// Fixed to false, so the game-account branch is never taken and login uses the
			    	// two-argument call.
			    	boolean _gameAccountEnable = false;//游戏若拥有游戏帐号功能，设置为true，否则设为false
					if(_gameAccountEnable){//游戏拥有游戏帐号功能
					    IGameUserLogin _gameUserLoginHook = new IGameUserLogin(){
				            public GameUserLoginResult process(String loginName, String loginPassWord) {
				                GameUserLoginResult galr = new GameUserLoginResult();
				                //游戏原有的检测帐号方法
				                String sid = verifyGameUser(loginName, loginPassWord);
				                // A non-empty sid gives result 0 with that sid; anything else
				                // gives -201 with an empty sid.
				                if(sid != null && sid != "" && sid.length() > 0){
				                	galr.setLoginResult(0);
				                	galr.setSid(sid);
				                }else{
				                	galr.setLoginResult(-201);
				                	galr.setSid("");
				                }
				                return galr;
				            }
					    }; //创建游戏帐号登录成功结果监听器
					    UCGameSDK.defaultSDK().login(activity, _loginCallbackListener, _gameUserLoginHook,_gameAccountTitle);
					}else{ //游戏没有帐号功能，直接调用该方法
						UCGameSDK.defaultSDK().login(activity, _loginCallbackListener);
					}
				} catch (UCCallbackListenerNullException e) {e.printStackTrace();}
			}
        });
	}
	
	//游戏退出
	public void ucSdkExit()
	{
	    // Only status -702 destroys the float button and ends the process; any other code, -703
	    // included, leaves the game running.
	    UCGameSDK.defaultSDK().exitSDK(activity, 
			new UCCallbackListener<String>() {
			    public void callback(int statuscode, String data) {
					if (-703 != statuscode && -702 == statuscode) {
						//销毁悬浮按钮并退出游戏
						ucSdkDestoryFloatButton();
						System.exit(0);
					}
			    }
			}
	    );
	}
	
	//游戏退出登录
	private void ucSdkLogout() {
		try {
			// The exception is swallowed, so a failed logout is silent here.
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {
		}
	}
	
	//创建悬浮按钮
	private void ucSdkCreateFloatButton()
	{
		// Queued on the UI thread; the login callback queues this before ucSdkShowFloatButton, so
		// creation runs first.
		activity.runOnUiThread(new Runnable() {
			  public void run() {
				try {
				    UCGameSDK.defaultSDK().createFloatButton(activity, 
						    new UCCallbackListener<String>() {
							    public void callback(int statuscode, String data) {
								    Log.d("SelectServerActivity`floatButton Callback", 

                                            "statusCode == " + statuscode + "  data == " + data);
	                                    }
                                }
                            );
					} catch (UCCallbackListenerNullException e) {
						e.printStackTrace();
					} catch (UCFloatButtonCreateException e) {
						e.printStackTrace();
					}
				}
			});
	}
	
	private void ucSdkShowFloatButton()
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
				    UCGameSDK.defaultSDK().showFloatButton(activity, 100, 50, true);
				} catch (UCCallbackListenerNullException e) {
				    e.printStackTrace();
				}
			}
		});
	}
	
	private void ucSdkDestoryFloatButton()
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
			    UCGameSDK.defaultSDK().destoryFloatButton(activity);
			}
		});
	}
	
	/**
	 * Same recovery as the logout listener: -11 logs in again and -10 re-initialises; other codes
	 * do nothing.
	 */
	private void ucSdkEnterUserCenter() {
		try {
			//进入用户中心
			UCGameSDK.defaultSDK().enterUserCenter(getApplicationContext(), 
					new UCCallbackListener<String>() {
						public void callback(int statuscode, String data) {
							switch (statuscode) {
							case -11:
								ucSdkLogin();
								break;
							case -10:
								ucSdkInit();
								break;
							}
						}
					}
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//支付
	private void ucSdkPay()
	{
		// Unlike SdkPay, every field here is fixed except the amount, which comes from the amount
		// field; results go to the same payResultListener.
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setCustomInfo("callback");
		pInfo.setServerId(0);
        pInfo.setRoleId("102");
        pInfo.setRoleName("游戏角色名");
        pInfo.setGrade("12");
        pInfo.setNotifyUrl("http://192.168.1.1/notifypage.do");
		pInfo.setAmount(amount);
		
		try{
			UCGameSDK.defaultSDK().pay(getApplicationContext(),pInfo, payResultListener);
		}catch(UCCallbackListenerNullException e){
			
		}
	}
	
	
	/**
	 * Sends a fixed zone, role id and role name; the log line follows without checking any result.
	 */
	private void ucSdkNotifyZone() {
		String zoneId = "龙吟虎啸";
		String roleId = "111";
		String roleName = "傲红尘";
    	UCGameSDK.defaultSDK().notifyZone(zoneId, roleId, roleName);
    	Log.e("UCGameSDK", "通知SDK用户进入游戏分区功能调用成功");
	}
	
	/**
	 * Builds role data as JSON with fixed values and submits it under the loginGameRole key; any
	 * exception, including a JSON error, is swallowed.
	 */
	private void ucSdkSubmitExtendData() {
		try {
            JSONObject jsonExData = new JSONObject();
            jsonExData.put("roleId",  "R0010");
            jsonExData.put("roleName", "令狐一冲");
            jsonExData.put("roleLevel", "99");
            jsonExData.put("zoneId",  192825);
            jsonExData.put("zoneName", "游戏一区-逍遥谷");
            UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
            Log.e("UCGameSDK", "提交游戏扩展数据功能调用成功");
        } catch (Exception e) {
        }
	}
	
	/**
	 * Returns a fixed sid only when the name equals the password, otherwise an empty string, which
	 * the login hook turns into -201.
	 */
	private String verifyGameUser(String user, String pwd) {
		// TODO 游戏帐号登录接口
		String sid = "";
		if(user.equals(pwd)){
			sid = "0c3b8357-2b24-4b2f-97d9-c14ff687bd6d113550";
		}
		return sid;
	}
	
}
