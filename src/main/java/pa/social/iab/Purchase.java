/*
 * The constructor parses the JSON once into final fields and keeps the raw text and signature
 * beside them. The opt lookups turn absent keys into empty strings or 0, so only text that is not
 * a JSON object throws.
 */
package pa.social.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as returned by the billing service. Native code reads it through the getters.
 */
public class Purchase {
    private final String mItemType;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // Kept unparsed because the signature covers this exact text.
        mOriginalJson = jsonPurchaseInfo;
        // Throws JSONException when the text is not a JSON object; IabHelper catches it.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Older responses name the token "token".
        mToken = o.optString("purchaseToken", o.optString("token"));
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public int getPurchaseState() { return mPurchaseState; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
