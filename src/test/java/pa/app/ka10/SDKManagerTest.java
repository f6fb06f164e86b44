/*
 * Drives the UC game SDK side of KA10Activity against UCGameSDK.defaultSDK(): the no-network alert
 * at launch, login through LoadXiaomi with its float button, login again after the SDK reports a
 * logout, and payment through SendGoumaiMes. What reaches native code is read back as text from
 * NativeLog.calls(), so each test clears ShadowLog just before the step it checks. Work posted to
 * the main looper runs only when idle() or runOneTask() drains it.
 */
package pa.app.ka10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.PaymentInfo;

import host.DeviceLauncher;
import host.NativeLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private final UCGameSDK sdk = UCGameSDK.defaultSDK();

    @Test
    public void noNetworkAlertOpensSettings() throws Exception {
        DeviceLauncher.boot(false);
        KA10Activity activity = DeviceLauncher.launch().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
        Button settings = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("设置", settings.getText().toString());
        // The positive button's click is expected to start the system settings screen for a
        // result; the test idles first and then reads that intent from the shadow.
        settings.performClick();
        idle();
        assertEquals(Settings.ACTION_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void loadXiaomiLogsInAndShowsFloatButton() throws Exception {
        login();

        assertTrue(sdk.isFloatButtonCreated());
        assertTrue(sdk.isFloatButtonShown());
        assertEquals("LoginSuccess(100001)\n", NativeLog.calls());
        String sid = sdk.getSid();
        assertNotNull(sid);
        assertEquals(sid, KA10Activity.getSDKUserid());
        assertEquals(sid, KA10Activity.getLoginToken());
    }

    @Test
    public void logoutNotifyDestroysFloatButtonAndLogsInAgain() throws Exception {
        login();
        String sid = sdk.getSid();
        ShadowLog.clear();

        notifyLogoutFromSdkThread(0);
        // runOneTask runs only the first main-thread message, so the torn-down float button can be
        // seen before idle() lets the new login run.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(sdk.isFloatButtonCreated());
        assertFalse(sdk.isFloatButtonShown());
        idle();
        assertTrue(sdk.isFloatButtonShown());
        assertNotEquals(sid, KA10Activity.getLoginToken());
        assertEquals("LoginSuccess(100001)\n", NativeLog.calls());

        sid = sdk.getSid();
        ShadowLog.clear();
        // With code -2 the sid is already null when notifyLogout returns, before any main-looper
        // message has run; idling then logs in again with a fresh sid.
        notifyLogoutFromSdkThread(-2);
        assertNull(sdk.getSid());
        idle();
        assertTrue(sdk.isFloatButtonShown());
        assertNotNull(sdk.getSid());
        assertNotEquals(sid, KA10Activity.getSDKUserid());
        assertEquals(sdk.getSid(), KA10Activity.getLoginToken());
        assertEquals("LoginSuccess(100001)\n", NativeLog.calls());
    }

    @Test
    public void sendGoumaiMesPaysOrderAndReportsResult() throws Exception {
        DeviceLauncher.boot(true);
        DeviceLauncher.launch();
        sdk.setPaid(false);
        ShadowLog.clear();

        KA10Activity.SendGoumaiMes(2, 1234, 12, 1, "key");
        String order = KA10Activity.getOrderId();
        // The order id is 14 digits, then the first argument, then the second padded to 8 digits,
        // so arguments (2, 1234, ...) end in _2_00001234.
        assertTrue(order, order.matches("\\d{14}_2_00001234"));
        PaymentInfo payment = sdk.getLastPayment();
        assertEquals(18f, payment.getAmount(), 0f);
        assertEquals(order, payment.getTransactionNumCP());
        assertEquals("NativeGouMaiSuccess(false, 0)\n", NativeLog.calls());

        sdk.setPaid(true);
        ShadowLog.clear();
        KA10Activity.SendGoumaiMes(2, 1234, 12, 1, "key");
        // Unpaid and paid outcomes both report through NativeGouMaiSuccess with a second argument
        // of 0; only the boolean follows setPaid.
        assertEquals("NativeGouMaiSuccess(true, 0)\n", NativeLog.calls());
    }

    private void login() throws Exception {
        DeviceLauncher.boot(true);
        DeviceLauncher.launch();
        ShadowLog.clear();
        KA10Activity.LoadXiaomi();
        idle();
    }

    private void notifyLogoutFromSdkThread(int code) throws Exception {
        Thread thread = new Thread(() -> sdk.notifyLogout(code));
        thread.start();
        // Waits at most five seconds; if notifyLogout runs longer, the test goes on and its
        // assertions see whatever state exists then.
        thread.join(5000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
