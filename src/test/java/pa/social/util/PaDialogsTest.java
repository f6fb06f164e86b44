/*
 * Checks the two dialog singletons after launch: PaAlertDialog shows strings looked up by resource
 * name and reports to native code which button closed it, and PaProgressDialog shows its named
 * strings until dismiss() is called.
 */
package pa.social.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import host.DeviceLauncher;
import host.NativeLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PaDialogsTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog alert() {
        // The arguments are resource names, not text: title, message, then the positive and
        // negative button labels, as the assertions below read them back.
        PaAlertDialog.getInstance().showFromResource("AlertTitle_PaymentError", "AlertMessage_PaymentErrorERROR",
                "AlertBtn_Close", "app_name");
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertShowsNamedStringsAndReportsButtons() throws Exception {
        DeviceLauncher.boot(true);
        DeviceLauncher.launch();
        ShadowLog.clear();

        AlertDialog dialog = alert();
        assertEquals("支付错误", shadowOf(dialog).getTitle().toString());
        assertEquals("支付过程中发生错误。", shadowOf(dialog).getMessage().toString());
        assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("KA10", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button reports 0 and the negative reports 1 through onDismissNative, once
        // per click.
        assertEquals("onDismissNative(0)\n", NativeLog.calls());

        dialog = alert();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button closes the alert as well as reporting 1.
        assertFalse(dialog.isShowing());
        assertEquals("onDismissNative(0)\nonDismissNative(1)\n", NativeLog.calls());
    }

    @Test
    public void progressShowsNamedStringsAndDismisses() throws Exception {
        DeviceLauncher.boot(true);
        DeviceLauncher.launch();

        PaProgressDialog.getInstance().showFromResource("ProgressTitle_Connecting", "ProgressMessage_Connecting");
        idle();
        // The progress dialog is cast to AlertDialog, so this test needs it to be one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("连接中", shadowOf(dialog).getTitle().toString());
        assertEquals("正在连接，请稍候…", shadowOf(dialog).getMessage().toString());
        PaProgressDialog.getInstance().dismiss();
        idle();
        assertFalse(dialog.isShowing());
    }
}
