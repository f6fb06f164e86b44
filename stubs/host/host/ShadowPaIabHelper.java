// Stand-in for the game's native library: PaIabHelper's native callbacks.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pa.social.iab.PaIabHelper;
import pa.social.iab.Purchase;
import pa.social.iab.SkuDetails;

/**
 * Results are only logged; the game receives no product, purchase or consume results here.
 */
@Implements(PaIabHelper.class)
public class ShadowPaIabHelper {
    @Implementation
    protected void onGetProductDetailEndNative(SkuDetails[] productList) {
        NativeLog.call("onGetProductDetailEndNative", (Object) productList);
    }

    @Implementation
    protected void onPurchaseEndNative(Purchase[] purchase) {
        NativeLog.call("onPurchaseEndNative", (Object) purchase);
    }

    @Implementation
    protected void onConsumeMultiEndNative(Purchase[] purchaseList) {
        NativeLog.call("onConsumeMultiEndNative", (Object) purchaseList);
    }

    @Implementation
    protected void onQueryInventoryEndNative(Purchase[] purchaseList) {
        NativeLog.call("onQueryInventoryEndNative", (Object) purchaseList);
    }
}
