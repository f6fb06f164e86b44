// Stand-in for Google Play's in-app billing service (API version 3). It sells nothing until a test's
// own call adds products or purchases, and getBuyIntent answers BILLING_UNAVAILABLE until a test's
// own call switches it to paid. Purchase data is signed with a key pair of its own.
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import com.android.vending.billing.IInAppBillingService;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final KeyPair keys;
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private boolean paid = false;
    private int orders = 0;

    public BillingServiceStandIn(Context context) throws Exception {
        this.context = context;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    /** The base64 X.509 public key that the purchase data is signed with. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public void addProduct(String sku, String title, String price) throws Exception {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("title", title).put("price", price).put("description", title).toString());
    }

    /** Makes the sku owned, as if bought earlier; returns its purchase data and signature. */
    public String[] addPurchase(String sku, String payload) throws Exception {
        JSONObject data = new JSONObject().put("orderId", "GPA.STANDIN-" + (++orders))
                .put("packageName", context.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", UUID.randomUUID().toString());
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.toString().getBytes("UTF-8"));
        String[] purchase = { data.toString(), Base64.getEncoder().encodeToString(signer.sign()) };
        owned.put(sku, purchase);
        return purchase;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return (apiVersion >= 3 && "inapp".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) details.add(products.get(sku));
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** Paid, the buy intent opens the store's purchase screen, whose result is carried in its extras. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // Unlike Google Play, where an item is owned only after the user completes the purchase
        // screen, this stub marks it owned as soon as the buy intent is made.
        if (!paid) return response(BILLING_UNAVAILABLE);
        if (!products.containsKey(sku)) return response(ITEM_UNAVAILABLE);
        if (owned.containsKey(sku)) return response(ITEM_ALREADY_OWNED);
        String[] purchase;
        try {
            purchase = addPurchase(sku, developerPayload);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent screen = new Intent(PURCHASE_ACTION).putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        Bundle answer = response(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            skus.add(entry.getKey());
            data.add(entry.getValue()[0]);
            signatures.add(entry.getValue()[1]);
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            if (purchaseToken.equals(tokenOf(entry.getValue()[0]))) {
                owned.remove(entry.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static String tokenOf(String data) {
        try {
            return new JSONObject(data).getString("purchaseToken");
        } catch (Exception e) {
            return null;
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
