// Stand-in for the UC game SDK (sign-in and payment service): the service entry point, kept in memory, no network.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK {

	private static final String TAG = "UCGameSDK";
	private static UCGameSDK instance = null;

	private UCCallbackListener<String> logoutListener;
	private UCOrientation orientation;
	private UCLoginFaceType loginFaceType;
	private String sid;
	private boolean floatButtonCreated = false;
	private boolean floatButtonShown = false;
	private PaymentInfo lastPayment;
	private boolean paid = false;

	private UCGameSDK() {
	}

	public static synchronized UCGameSDK defaultSDK() {
		if (instance == null)
			instance = new UCGameSDK();
		return instance;
	}

	private static void check(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null)
			throw new UCCallbackListenerNullException();
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		logoutListener = listener;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void setLoginUISwitch(UCLoginFaceType loginFaceType) {
		this.loginFaceType = loginFaceType;
	}

	/**
	 * Every argument but the listener is ignored, and success (0) is reported at once without any
	 * server contact.
	 */
	public void initSDK(Context context, UCLogLevel logLevel, boolean debug, GameParamInfo gameParamInfo,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		listener.callback(0, "init ok");
	}

	public void login(Context context, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		// No sign-in screen or server check: each call makes a new random UUID as session id and
		// reports success.
		sid = UUID.randomUUID().toString();
		listener.callback(0, sid);
	}

	// the hook is for game accounts; this stand-in does not use it
	public void login(Context context, UCCallbackListener<String> listener, IGameUserLogin gameUserLogin,
			String title) throws UCCallbackListenerNullException {
		login(context, listener);
	}

	public String getSid() {
		return sid;
	}

	public void exitSDK(Context context, UCCallbackListener<String> listener) {
		if (listener != null)
			listener.callback(-702, "");
	}

	public void logout() throws UCCallbackListenerNullException {
		sid = null;
		if (logoutListener != null)
			logoutListener.callback(0, "logout");
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		check(listener);
		floatButtonCreated = true;
		listener.callback(0, "");
	}

	/**
	 * Only the visible flag is stored; no button is drawn, and x and y are ignored.
	 */
	public void showFloatButton(Activity activity, double x, double y, boolean visible)
			throws UCCallbackListenerNullException {
		floatButtonShown = visible;
	}

	public void destoryFloatButton(Activity activity) {
		floatButtonCreated = false;
		floatButtonShown = false;
	}

	public void enterUserCenter(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		listener.callback(0, "");
	}

	public void pay(Context context, PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		lastPayment = paymentInfo;
		// An order is reported only after setPaid(true), and it is built from the payment's own
		// number and amount rather than taken from a server.
		if (paid && paymentInfo != null)
			listener.callback(0, new OrderInfo(paymentInfo.getTransactionNumCP(), paymentInfo.getAmount(), 0, "stand-in"));
		// the pay screen closes: -500 ends every payment, paid or not
		listener.callback(-500, null);
	}

	public void notifyZone(String zoneId, String roleId, String roleName) {
		Log.d(TAG, "notifyZone " + zoneId + "," + roleId + "," + roleName);
	}

	public void submitExtendData(String type, JSONObject data) {
		Log.d(TAG, "submitExtendData " + type + " " + data);
	}

	// test-facing: play a logout notification from the SDK
	public void notifyLogout(int statuscode) {
		if (logoutListener != null)
			logoutListener.callback(statuscode, "logout notify " + statuscode);
	}

	// test-facing: switch pay() between unpaid (default) and paid
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public PaymentInfo getLastPayment() {
		return lastPayment;
	}

	public boolean isFloatButtonCreated() {
		return floatButtonCreated;
	}

	public boolean isFloatButtonShown() {
		return floatButtonShown;
	}
}
