/*
 * Exercises PaIabHelper against BillingServiceStandIn, which start() gets from DeviceLauncher.boot
 * before it optionally initializes the helper with that service's public key. Each request is
 * judged by the native callback text it leads to: product details, inventory, purchase and consume
 * each end in one on...EndNative call, and a failure, including a request made before initialize,
 * reports null. Some answers arrive from another thread, so await() polls the log instead of
 * idling once.
 */
package pa.social.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import host.BillingServiceStandIn;
import host.DeviceLauncher;
import host.NativeLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import pa.app.ka10.KA10Activity;

@RunWith(RobolectricTestRunner.class)
public class PaIabHelperTest {
    private KA10Activity activity;

    @Test
    public void getSkuDetailTrimsTitlesAndMissingIdsGiveEmptyArray() throws Exception {
        start(true).addProduct("coins", "100 Coins (KA10)", "$0.99");
        PaIabHelper.getInstance().getSkuDetail(new String[] {"coins"});
        // Here the title "100 Coins (KA10)" reaches the game as "100 Coins " with its trailing
        // space, and an id the store does not know gives an empty array, not null.
        assertEquals("onGetProductDetailEndNative([SkuDetails(coins, 100 Coins , $0.99)])",
                await("onGetProductDetailEndNative"));

        ShadowLog.clear();
        PaIabHelper.getInstance().getSkuDetail(new String[] {"gems"});
        assertEquals("onGetProductDetailEndNative([])", await("onGetProductDetailEndNative"));
    }

    @Test
    public void queryInventoryReportsNullOrOwnedPurchase() throws Exception {
        BillingServiceStandIn billing = start(true);
        PaIabHelper.getInstance().queryInventory();
        assertEquals("onQueryInventoryEndNative(null)", await("onQueryInventoryEndNative"));

        ShadowLog.clear();
        // addPurchase returns the signed data and its signature; the owned purchase must reach the
        // game with exactly that data string.
        String data = billing.addPurchase("coins", "p1")[0];
        PaIabHelper.getInstance().queryInventory();
        assertEquals("onQueryInventoryEndNative([PurchaseInfo(type:inapp):" + data + "])",
                await("onQueryInventoryEndNative"));
    }

    @Test
    public void unpaidPurchaseShowsBillingUnavailableAndCloseReportsNull() throws Exception {
        start(true).setPaid(false);
        PaIabHelper.getInstance().purchase("coins", "p1");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(pa.social.R.string.AlertTitle_PaymentError), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(pa.social.R.string.AlertMessage_PaymentErrorBILLING_UNAVAILABLE),
                shadowOf(dialog).getMessage());
        // While the error alert is up, no purchase result has reached native code; the null result
        // is sent only once the alert's button is pressed.
        assertEquals("", NativeLog.calls());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("onPurchaseEndNative(null)\n", NativeLog.calls());
    }

    @Test
    public void paidPurchaseResultReachesGame() throws Exception {
        Intent result = buy();
        String data = result.getStringExtra("INAPP_PURCHASE_DATA");
        deliver(result);
        assertEquals("onPurchaseEndNative([PurchaseInfo(type:inapp):" + data + "])\n", NativeLog.calls());
    }

    @Test
    public void paidPurchaseWithBadSignatureReportsNull() throws Exception {
        Intent result = buy();
        // Changing the signed data after signing, here coins to gems, makes the signature check
        // fail, so the game gets null instead of the purchase.
        result.putExtra("INAPP_PURCHASE_DATA", result.getStringExtra("INAPP_PURCHASE_DATA").replace("coins", "gems"));
        deliver(result);
        assertEquals("onPurchaseEndNative(null)\n", NativeLog.calls());
    }

    @Test
    public void consumeSingleReportsPurchaseAndEmptyMultiReportsNull() throws Exception {
        String[] owned = start(true).addPurchase("coins", "p1");
        PaIabHelper.getInstance().consumeSingle(new Purchase("inapp", owned[0], owned[1]));
        assertEquals("onConsumeMultiEndNative([PurchaseInfo(type:inapp):" + owned[0] + "])",
                await("onConsumeMultiEndNative"));

        ShadowLog.clear();
        PaIabHelper.getInstance().consumeMulti(new Purchase[0]);
        // Reported within the request's own message, with no billing thread in between.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("onConsumeMultiEndNative(null)\n", NativeLog.calls());
    }

    @Test
    public void requestsBeforeInitializeReportNull() throws Exception {
        String[] owned = start(false).addPurchase("coins", "p1");
        PaIabHelper helper = PaIabHelper.getInstance();
        helper.queryInventory();
        helper.purchase("coins", "p1");
        helper.consumeSingle(new Purchase("inapp", owned[0], owned[1]));
        helper.getSkuDetail(new String[] {"coins"});
        idle();
        // With the helper never initialized, each of the four requests reports null, in the order
        // they were issued.
        assertEquals("onQueryInventoryEndNative(null)\nonPurchaseEndNative(null)\nonConsumeMultiEndNative(null)\n"
                + "onGetProductDetailEndNative(null)\n",
                NativeLog.calls());
    }

    /**
     * Idles and then clears the log, so setup messages, including any that initialize posts, do
     * not show up in a test's NativeLog.calls().
     */
    private BillingServiceStandIn start(boolean initialize) throws Exception {
        BillingServiceStandIn billing = DeviceLauncher.boot(true);
        activity = DeviceLauncher.launch().get();
        PaIabHelper.createInstance(activity);
        if (initialize) {
            PaIabHelper.getInstance().initialize(billing.publicKey());
        }
        idle();
        ShadowLog.clear();
        return billing;
    }

    // Buys "coins" paid and returns the store screen's result, as the buy intent carries it.
    private Intent buy() throws Exception {
        BillingServiceStandIn billing = start(true);
        billing.addProduct("coins", "100 Coins", "$0.99");
        billing.setPaid(true);
        PaIabHelper.getInstance().purchase("coins", "p1");
        idle();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingServiceStandIn.PURCHASE_ACTION, screen.getAction());
        // Only the extras are copied and the purchase action is dropped, so the result holds just
        // RESPONSE_CODE and the purchase data and signature.
        return new Intent().putExtras(screen);
    }

    private void deliver(Intent result) {
        ShadowActivity shadow = shadowOf(activity);
        // The helper started the buy screen through an IntentSender, so the request code comes
        // from that last request, and RESULT_OK is dispatched to it.
        shadow.internalCallDispatchActivityResult(null, shadow.getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, result);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each round,
     * and returns the first line under NativeLog.TAG that starts with the call name and "("; on
     * timeout it returns null, which then fails the equality check.
     */
    private static String await(String call) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeLog.TAG)) {
                if (item.msg.startsWith(call + "(")) {
                    return item.msg;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }
}
