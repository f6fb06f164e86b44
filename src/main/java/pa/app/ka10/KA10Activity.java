/*
 * Hosts the native GLES2 game. It sets up the app-wide helper singletons and the SDK manager, and
 * forwards touch, key and orientation-sensor input to the engine's static handlers. It also
 * exposes static methods that native code calls for login, purchases, text entry, web views and
 * store links. The static instance field is set in onCreate, onResume and onRestart and cleared in
 * onStart, onPause, onStop and onDestroy, so static helpers that read it reach an activity only
 * after onResume and before onPause. A purchase builds an order id, keeps it in m_order and hands
 * it to SDKManager. Text-entry results return through onActivityResult to TextActivity's native
 * callback.
 */
package pa.app.ka10;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import io.OrientationSensor;
import io.TextActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pa.chidori.graphics.GLES2Activity;
import pa.chidori.io.Gesture;
import pa.chidori.io.KeyInput;
import pa.chidori.util.Trace;
import pa.social.iab.PaIabHelper;
import pa.social.util.PaAlertDialog;
import pa.social.util.PaProgressDialog;
import pa.social.util.UserAgent;
import pa.util.AppInfo;
import pa.util.ClipBoardAndroid;
import pa.util.WebViewAndroid;


public class KA10Activity  extends GLES2Activity implements SensorEventListener {
    public static final String APPID = "YOUR_APP_ID";
	public static final String APPKEY = "YOUR_APP_KEY";
	/**
	 * Order id of the latest XioamiPay call; null until one runs, and read back by getOrderId
	 * through MyHandler.active.
	 */
	public String m_order;
    private static KA10Activity instance = null;
    /**
     * Parallel tables indexed by goods id: XioamiPay reads prouductname and PayMoney_i at the same
     * index, so valid ids are 0 to 4 and any other id throws ArrayIndexOutOfBoundsException.
     */
    public static  String[] prouductname={"6棱镜","12棱镜","18棱镜","24棱镜","30棱镜"};
    public static  String[] PayMoney={"1","100","50","10","20"};
  public   static  int[] PayMoney_i={6,12,18,24,30};
    
	/**
	 * Request codes tell onActivityResult which child finished; the two result codes are the
	 * values passed to TextActivity.onTextInputCompleteNative.
	 */
	private static final int CHILD_ACTIVITY_ID_TEXT_TASK = 1;
	private static final int TEXT_RESULT_CANCEL = 0;
	private static final int TEXT_RESULT_DONE = 1;
	private static final int CHILD_ACTIVITY_ID_WEBVIEW = 2;
    private Context context;
    protected  Object mQihooUserInfo;
    public static String mAccessToken;
	public int m_goodid;
	private boolean mIsInOffline;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        Trace.i("KA10Activity","-------- onCreate --------");
        super.onCreate(icicle);

        // Unlike instance, MyHandler.active is set only here in this class and never cleared, so
        // getOrderId and toasts keep reaching this activity while it is paused.
        instance = this;
        context=this;
        MyHandler.active=this;
        // Each singleton is torn down before it is rebuilt, so a recreated activity replaces state
        // bound to the previous instance's context.
        AppInfo.destroy();
        AppInfo.initialize(this);
        ClipBoardAndroid.destroyInstance();
        ClipBoardAndroid.createInstance(getSystemService(CLIPBOARD_SERVICE));
        // Tracing is on only when the app is marked debuggable.
        Trace.setEnable(AppInfo.instance().isDebugAble());
        PaProgressDialog.createInstance(instance);
        PaAlertDialog.createInstance(instance);
        UserAgent.createInstance(instance);
        SDKManager.getInstance().init(this);

    }
    static {
        // Loaded when the class initializes, before any of its native methods (LoginSuccess,
        // NativeGouMaiSuccess) can be called.
        System.loadLibrary("openal");
        System.loadLibrary("ka10");
    }
      public  static  KA10Activity getInstance()
      {
          return   instance;
      }

    @Override
    public void onStart(){
        Trace.i("KA10Activity","-------- onStart --------");
        super.onStart();
        // Cleared here and restored in onResume, so static callers see null between onStart and
        // onResume.
        instance=null;
    }

    @Override
    public void onResume(){
        Trace.i("KA10Activity","-------- onResume --------");
        super.onResume();
        instance=this;
        // The orientation listener is registered only while resumed (onPause unregisters it), and
        // only when the device reports such a sensor.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (orientation != null) {
            sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onPause(){
        Trace.i("KA10Activity","-------- onPause --------");
        super.onPause();
        instance=null;
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onStop(){
        Trace.i("KA10Activity","-------- onStop --------");
        super.onStop();
        instance=null;
    }

    @Override
    public void onRestart(){
        Trace.i("KA10Activity","-------- onRestart --------");
        super.onRestart();
        instance=this;
    }

    @Override
    public void onDestroy() {
        Trace.i("KA10Activity","-------- onDestroy --------");

        super.onDestroy();
        // Releases the dialog and user-agent singletons created in onCreate.
        PaProgressDialog.destroyInstance();
        PaAlertDialog.destroyInstance();
        UserAgent.destroyInstance();
        instance=null;
		SDKManager.Destory();
    }

    // タッチイベント
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch goes to Gesture before normal view dispatch, so the engine sees it whether
        // or not a view consumes it.
        Gesture.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    // キーイベント
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isKeyDown = false;
        boolean handled = false;

        int keyCode = event.getKeyCode();
        int action  = event.getAction();

        if(action == KeyEvent.ACTION_DOWN){
            isKeyDown = true;
        }

        // バックキーをonKeyDownを経由せず直接実装
        if(isKeyDown && event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first down event of a back press starts the SDK exit flow and is consumed;
			// key repeats and the up event fall through to KeyInput and then the superclass.
			SDKManager.getInstance().ucSdkExit();
            handled = true;
        } else if(KeyInput.onKeyEvent(event)){
            handled = true;
        }else{			
            handled = super.dispatchKeyEvent(event);
        }	

        return handled;
    }

    // センサーイベント
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 使わない
    }

    // センサーが変化した時に呼び出される
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only orientation events are forwarded, matching the single sensor registered in
        // onResume.
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                OrientationSensor.onOrientationSensorChanged(sensorEvent);
                break;
        }
    }
    /**
     * With no resumed activity, the native side gets an immediate cancel with null text; otherwise
     * TextActivity is launched and its result comes back through onActivityResult.
     */
    public static void startInput(String title, String defaultText) {
        // java側の処理は全てUIスレッドで行わないと敗れる
        if( instance == null ){
            TextActivity.onTextInputCompleteNative(null, TEXT_RESULT_CANCEL);
		}else {
            // Copied into finals for the anonymous Runnable; capturing factivity keeps the launch
            // on the same activity even if instance is cleared before run executes.
            final String ftitle = title;
            final String fdefaultText = defaultText;
            final KA10Activity factivity = instance;

            // UIスレッド内での実行を要求
            instance.runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(factivity, TextActivity.class);

                    if (ftitle != null) {
                        intent.putExtra("title", ftitle);
                    }
                    if (fdefaultText != null) {
                        intent.putExtra("defaultText", fdefaultText);
                    }

                    factivity.startActivityForResult(intent, CHILD_ACTIVITY_ID_TEXT_TASK);
                }   
            });
        }
    }

    /**
     * Native-callable methods with fixed answers that only log: SendGoumai returns true,
     * IsPuchingSucess false and getPayState 1.
     */
    public static  boolean SendGoumai(int idx)
    {
        Log.e("c++call java sucess222", "cocos2d");
        return  true;
    }
    public static boolean IsPuchingSucess(int unuse)
    {
        Log.e("c++call java sucess222", "PuchingSucess");
        return false;
    }
    /**
     * Starts SDK login; HandeleSdkLoad does the same from an instance without the logs.
     */
    public static void LoadXiaomi ()
    {
        Log.e("c++call java sucess", "SdkLogin");
         SDKManager.getInstance().SdkLogin();
        Log.e("c++call java sucess", "SdkLogin end");
    }
    public void HandeleSdkLoad()
    {
        SDKManager.getInstance().SdkLogin();
    }
     public static int getPayState()
     {
        Log.e("c++call java sucess", "getPayState");
        return  1;
     }
    public static String getOrderId()
    {
        Log.e("c++call java sucess", "getOrderId");
        // Returns the id stored by the latest XioamiPay, or null if none has run.
        return  MyHandler.active.m_order;
    }
    public static String getLoginToken()
    {
        Log.e("c++call java sucess", "getLoginToken");
        return   SDKManager.getInstance().getLoginToken();
    }
    public static String getSDKUserid()
    {

        // SDKManager is queried twice, once for the log text and once for the return value.
        Log.e("c++call getSDKUserid sucess", SDKManager.getInstance().getSDKUserid());
        return   SDKManager.getInstance().getSDKUserid();
    }
    public void setPayState(int state)
    {

    }
    public void SetOrderId(String state)
    {

    }
    private void showProgressDialog(String text) {

    }

    public void dismissProgressDialog() {


    }

    public static void ShowMessage(String mes)
    {
        Log.e("c++call java ShowMessage", mes);
    }
    public static void SendGoumaiMes(int goods_id, int user_id, int level,
                                     int fuwuqi,
                                     String user_name) {

        // Needs a resumed activity, since getInstance returns null otherwise; the int user_id
        // widens to long for XioamiPay.
        getInstance().XioamiPay(goods_id,user_id,level,fuwuqi,user_name);
    }


        public void  OrderItem()
    {

    }


	public void XioamiPay(int goods_id,long user_id,int level,
						  int fuwuqi,
						  String acces_key)
	{

		// The order id is stored before the SDK call so getOrderId returns it from then on.
		// Example: goods_id 1 sends prouductname[1] with amount PayMoney_i[1] = 12.
		m_order=      GetBillingOrder(goods_id,user_id);
		SDKManager.getInstance().SdkPay(m_order, prouductname[goods_id], PayMoney_i[goods_id], acces_key,user_id);
	}

	 public String GetBillingOrder(int billing_id,long user_id)
	 {
		 // Builds time_billingId_paddedUser: billing_id 3 and user_id 42 give the 14-digit local
		 // time followed by _3_00000042; user ids longer than eight digits are kept whole, not
		 // cut.
		 DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		 String nowtime=format.format(new  Date());
		 String user_8str=String.format("%08d",user_id);
		 String order=nowtime+"_"+billing_id+"_"+user_8str;
		 Log.e("订单流水号",order);
		 Log.e("时间",order + "");

		 return  order;
	 }
	   public static   native  void  LoginSuccess(long userid);
	   public native  void  NativeGouMaiSuccess(boolean  issuccess,int goods_id);

	@Override
	protected void onActivityResult(int i_requestCode, int i_resultCode, Intent i_intent) {
		if (i_requestCode == CHILD_ACTIVITY_ID_TEXT_TASK) {
			String text = null;
			int result = TEXT_RESULT_CANCEL;
			// i_intent is read only on RESULT_OK. Any other result reports null text with
			// TEXT_RESULT_CANCEL.
			if (i_resultCode == RESULT_OK) {
				text = i_intent.getStringExtra("text");
				result = TEXT_RESULT_DONE;
			}
			// TextViewのテキストを更新
			TextActivity.onTextInputCompleteNative(text, result);
		} else if (PaIabHelper.getInstance() == null
				|| !PaIabHelper.getInstance().handleActivityResult(i_requestCode, i_resultCode, i_intent)) {
			// Other request codes go to PaIabHelper first (the purchase flow's result); what it
			// does not take, such as the web view's, goes to the superclass.
			super.onActivityResult(i_requestCode, i_resultCode, i_intent);
		}
	}

	/**
	 * Reads a meta-data value from the application manifest.
	 */
	public String getmetadata(String id) {
		ApplicationInfo info;
		PackageManager packageManager = context.getPackageManager();
		// Stays empty if the package lookup fails; a key missing from the manifest meta-data makes
		// getString return null instead.
		String msg = "";
		try {
			info = packageManager.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			msg = info.metaData.getString(id);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return msg;

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocused) {

		  super.onWindowFocusChanged(hasFocused);
	}
    public static boolean isIntentAvailable(Context context,Intent intent){
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // True when at least one installed activity can handle the intent.
        return list.size() > 0;
    }

    public static void openWebViewFromUrl(String i_strUrl) {
        // The four openWebView methods differ only in openType and its extras; each starts
        // WebViewAndroid for a result under CHILD_ACTIVITY_ID_WEBVIEW.
        Intent intent = new Intent(instance, WebViewAndroid.class);


        // openType selects the content source for WebViewAndroid. All four need a resumed activity.
        intent.putExtra("openType", WebViewAndroid.RequestTypeOpenWebSite);
        intent.putExtra("url", i_strUrl);

        instance.startActivityForResult(intent, CHILD_ACTIVITY_ID_WEBVIEW);
    }

    public static void openWebViewFromLocalFile(String i_strFile, String i_strExtention) {
        Intent intent = new Intent(instance, WebViewAndroid.class);

        intent.putExtra("openType", WebViewAndroid.RequestTypeOpenLocalFile);
        intent.putExtra("file", i_strFile);
        intent.putExtra("extention", i_strExtention);

        instance.startActivityForResult(intent, CHILD_ACTIVITY_ID_WEBVIEW);
    }

    public static void openWebViewFromDataFile(String i_strFile, String i_strExtention) {
        Intent intent = new Intent(instance, WebViewAndroid.class);

        intent.putExtra("openType", WebViewAndroid.RequestTypeOpenDataFile);
        // Data files are resolved against the app's private files directory, passed as dirpath.
        intent.putExtra("dirpath", instance.getFilesDir().getAbsolutePath());
        intent.putExtra("file", i_strFile);
        intent.putExtra("extention", i_strExtention);

        instance.startActivityForResult(intent, CHILD_ACTIVITY_ID_WEBVIEW);
    }

    public static void openWebViewFromHTMLString(String i_strHtmlString, String i_strBaseDir) {
        Intent intent = new Intent(instance, WebViewAndroid.class);

        intent.putExtra("openType", WebViewAndroid.RequestTypeOpenHTMLString);
        intent.putExtra("html", i_strHtmlString);
        intent.putExtra("baseDir", i_strBaseDir);

        instance.startActivityForResult(intent, CHILD_ACTIVITY_ID_WEBVIEW);
    }
    /**
     * Opens the given URL with an ACTION_VIEW intent.
     * @param i_strURL
     */
    public static boolean openStore(String i_strURL) {
        Trace.i("invoke openStore");
		boolean ret = false;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(i_strURL));

			try {
				// A failure such as ActivityNotFoundException, when no app handles the URI, is
				// caught and reported as false rather than thrown.
				instance.startActivity(intent);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		return ret;
    }


}
