package pa.social.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product details from getSkuDetails. Native code reads it through the getters.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    // Not private and not final: PaIabHelper trims the title in place.
    String mTitle;
    private final String mDescription;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    @Override
    public String toString() {
        return "SkuDetails(" + mSku + ", " + mTitle + ", " + mPrice + ")";
    }
}
