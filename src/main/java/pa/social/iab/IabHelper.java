/*
 * Binding happens once, in startSetup, and the binder is published to mService only after
 * isBillingSupported returns OK. Each operation copies mService into a local before use, so a
 * disconnect or dispose on the main thread during a call does not null the reference that call
 * holds. A purchase spans two calls: launchPurchaseFlow parks the listener and request code, and
 * the host activity must pass its onActivityResult into handleActivityResult, which verifies the
 * signature before building a Purchase. Queries and consumes run on worker threads and post their
 * results to the main looper; dispose unbinds and clears all listeners.
 */
package pa.social.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import pa.chidori.util.Trace;

/**
 * Client of Google Play's in-app billing service, API version 3, for "inapp" items only.
 * Async calls run on their own thread and report on the UI thread. Without a connected service
 * (setup not done, failed or disposed) every call reports IABHELPER_NOT_CONNECTED.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Play billing response codes used here.
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Reported by startSetup when the billing service cannot be bound at all.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own error codes.
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * All helper codes are negative, and IabResult.isSuccess is true only for 0, so each of them
     * reads as a failure.
     */
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;
    private static final int IABHELPER_NOT_CONNECTED = -1009;

    // Bundle keys of the service's requests and responses.
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Called on the main thread from onServiceConnected, or synchronously inside startSetup when
     * the helper is disposed or the bind fails.
     */
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    // inv is null when the query failed.
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    /**
     * Called synchronously from launchPurchaseFlow when the flow cannot start, otherwise from
     * handleActivityResult; info is non-null only on success.
     */
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    // purchases holds only those consumed; results has one entry per purchase given.
    public interface OnConsumeMultiFinishedListener { void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results); }

    /**
     * The application context when there is one, so the binding is not tied to the lifetime of the
     * context passed in.
     */
    private final Context mContext;
    private final String mPackageName;
    private final String mPublicKey;
    private boolean mDebugLog = false;
    /**
     * Volatile because it is written on the main thread (connect, disconnect, dispose) and read on
     * the query and consume worker threads.
     */
    private volatile IInAppBillingService mService = null;
    private ServiceConnection mServiceConn = null;
    /**
     * True only after bindService succeeded and before dispose; dispose unbinds only then, since
     * unbinding an unregistered connection throws IllegalArgumentException.
     */
    private boolean mBound = false;
    /**
     * Once set, startSetup refuses to run and a late onServiceConnected is ignored; nothing clears
     * it.
     */
    private boolean mDisposed = false;
    private OnIabSetupFinishedListener mSetupListener = null;
    // The purchase flow waiting for handleActivityResult; touched on the UI thread only.
    private OnIabPurchaseFinishedListener mPurchaseListener = null;
    /**
     * Compared in handleActivityResult, and meaningful only while mPurchaseListener is non-null.
     */
    private int mRequestCode = 0;

    public IabHelper(Context ctx, String base64PublicKey) {
        Context app = ctx.getApplicationContext();
        mContext = (app != null) ? app : ctx;
        // The package name is sent with every service call.
        mPackageName = ctx.getPackageName();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Trace.d(TAG, msg);
    }

    /**
     * Binds to the billing service; the listener hears once whether billing v3 is supported.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // A disposed helper never binds again; the listener hears NOT_CONNECTED before this method
        // returns.
        if (mDisposed) {
            if (listener != null) listener.onIabSetupFinished(new IabResult(IABHELPER_NOT_CONNECTED, "IabHelper was disposed."));
            return;
        }
        // Set before binding because both the connect callback and a failed bind report through
        // reportSetup, which reads this field.
        mSetupListener = listener;
        mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    logDebug("Billing service disconnected.");
                    // Later calls report not connected. mBound stays true, so dispose still
                    // unbinds. With BIND_AUTO_CREATE the system may reconnect and run
                    // onServiceConnected again; mService can then be restored, but reportSetup
                    // finds no listener.
                    mService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // A connection that completes after dispose must not republish mService.
                    if (mDisposed) return;
                    IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                    IabResult result;
                    try {
                        int response = service.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            // Published only on OK; any other response leaves mService null, so
                            // every later operation reports not connected.
                            mService = service;
                            result = new IabResult(response, "Setup successful.");
                        } else {
                            result = new IabResult(response, "Error checking for billing v3 support.");
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                    reportSetup(result);
                }
            };

        // setPackage makes the intent explicit; from Android 5.0 on, binding a service with an
        // implicit intent throws IllegalArgumentException.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        try {
            // bindService returns false when no installed service matches the intent.
            mBound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // A refused permission is treated like a missing service.
            mBound = false;
        }
        if (!mBound) {
            // Reported before startSetup returns; mServiceConn stays set but was never registered.
            reportSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    // Reports setup only once, so a reconnect does not call the listener again.
    private void reportSetup(IabResult result) {
        logDebug("Setup finished: " + result);
        OnIabSetupFinishedListener listener = mSetupListener;
        // Cleared before the call, so setup is reported at most once even if the connection is
        // re-established.
        mSetupListener = null;
        if (listener != null) listener.onIabSetupFinished(result);
    }

    public void dispose() {
        // The catch covers a connection the system no longer has registered; the helper is marked
        // disposed either way.
        if (mBound) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logDebug("unbindService: " + e);
            }
        }
        mBound = false;
        mDisposed = true;
        mService = null;
        mServiceConn = null;
        mSetupListener = null;
        mPurchaseListener = null;
    }

    private static IabResult notConnected(String op) {
        return new IabResult(IABHELPER_NOT_CONNECTED, "Billing service not connected: " + op);
    }

    private static void runOnUiThread(Runnable r) {
        // A fresh Handler on the main looper; the runnable runs later, even when it is posted from
        // the main thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    @SuppressWarnings("deprecation")
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching purchase flow for " + sku);
        IInAppBillingService service = mService;
        IabResult result;
        if (service == null) {
            result = notConnected("launchPurchaseFlow");
        } else {
            try {
                Bundle buy = service.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
                int response = getResponseCode(buy);
                // getParcelable(String) is deprecated, which the method's annotation covers; a
                // null bundle gives a null intent here.
                PendingIntent pendingIntent = (buy == null) ? null : buy.getParcelable(RESPONSE_BUY_INTENT);
                // getResponseCode treats a missing code as OK. A bundle holding only BUY_INTENT
                // therefore starts the flow, while a null bundle passes the code check and then
                // fails as BAD_RESPONSE because it has no intent.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Unable to buy item");
                } else if (pendingIntent == null) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in response");
                } else {
                    // Stored before starting so that handleActivityResult can match the result. A
                    // second launch before the first result replaces both values, and the first
                    // listener is then never called.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    // An empty fill-in intent and zero flag mask, flag values and extra flags, so
                    // the PendingIntent is sent as the service built it.
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            } catch (IntentSender.SendIntentException e) {
                // Undoes the registration above, since no result will arrive for this flow.
                mPurchaseListener = null;
                result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            }
        }
        logDebug("Purchase flow failed: " + result);
        // Every failure path ends here and calls the listener synchronously with a null purchase.
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Returns false when the result is not for the pending purchase flow; otherwise reports it to
     * that flow's listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Also returns false once the flow has been reported or after dispose, since both clear
        // the listener.
        if (listener == null || requestCode != mRequestCode) {
            return false;
        }
        // Cleared before reporting, so a duplicate result for the same code returns false.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else {
            // getExtras may be null; getResponseCode then returns OK and the outcome rests on
            // resultCode alone.
            int response = getResponseCode(data.getExtras());
            // Outcomes: RESULT_OK with code 0 goes on to verification; RESULT_OK with another
            // code, say 7, reports 7; RESULT_CANCELED reports USER_CANCELLED whatever the code;
            // any other resultCode gives UNKNOWN_PURCHASE_RESPONSE.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                String json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
                // Verified before parsing, so data that fails the check never becomes a Purchase;
                // a null json or an empty signature also fails here.
                if (!verifySignature(mPublicKey, json, signature)) {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                } else {
                    try {
                        // Throws JSONException when the verified text is not a JSON object.
                        purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug("Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Owned items only, without product details.
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
                public void run() {
                    // Filled as the query goes, but handed to the listener only on success, so a
                    // half-filled inventory is never seen.
                    final Inventory inv = new Inventory();
                    IabResult r;
                    try {
                        // moreSkus is ignored unless querySkuDetails is true.
                        r = queryInventory(inv, querySkuDetails ? moreSkus : null);
                    } catch (RemoteException e) {
                        r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                    } catch (JSONException e) {
                        r = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                    } catch (RuntimeException e) {
                        // Malformed responses must still reach the listener.
                        r = new IabResult(IABHELPER_UNKNOWN_ERROR, "Unexpected error while refreshing inventory: " + e);
                    }
                    final IabResult result = r;
                    logDebug("Query inventory finished: " + result);
                    runOnUiThread(new Runnable() {
                            public void run() {
                                // Runs on the main thread; the inventory is null for every failed
                                // result.
                                if (listener != null) listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                            }
                        });
                }
            }, "IabHelper-query").start();
    }

    // Adds all owned items (page by page) and, when skus is not empty, their details.
    private IabResult queryInventory(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        IInAppBillingService service = mService;
        if (service == null) {
            return notConnected("queryInventory");
        }
        // Owned items come in pages. The first request sends no token, and each later one sends
        // the token from the previous page. For example, two items plus a token, then one item
        // with no token, gives three purchases from two requests.
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error querying owned items.");
            }
            ArrayList<String> dataList = (owned == null) ? null : owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> sigList = (owned == null) ? null : owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // A null bundle passes the response check, since no code means OK, but fails here, so
            // owned is non-null below. More signatures than items are tolerated and the extras
            // ignored; fewer fails the whole query.
            if (dataList == null || sigList == null || sigList.size() < dataList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response querying owned items.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                // One bad signature aborts the whole query, including pages already read.
                if (!verifySignature(mPublicKey, dataList.get(i), sigList.get(i))) {
                    return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
                }
                // Inventory keys by sku, so a later purchase of the same sku replaces the earlier
                // one.
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), sigList.get(i)));
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));

        if (skus != null && !skus.isEmpty()) {
            Bundle query = new Bundle();
            // Copied because putStringArrayList takes an ArrayList.
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
            Bundle details = service.getSkuDetails(API_VERSION, mPackageName, ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error getting sku details.");
            }
            ArrayList<String> list = (details == null) ? null : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            if (list == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "No details list in sku details response.");
            }
            // A malformed entry throws JSONException, which queryInventoryAsync reports as
            // BAD_RESPONSE; details already added are discarded along with the inventory.
            for (String json : list) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Purchases are consumed one at a time, in list order, on one worker thread; the listener runs
     * on the main thread after all of them have been tried.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        new Thread(new Runnable() {
                public void run() {
                    final List<Purchase> consumed = new ArrayList<>();
                    final List<IabResult> results = new ArrayList<>();
                    for (Purchase p : purchases) {
                        IabResult r = consume(p);
                        // results keeps the input order, one entry per purchase; consumed holds
                        // only the successes, so its indexes need not match.
                        if (r.isSuccess()) consumed.add(p);
                        results.add(r);
                    }
                    logDebug("Consume finished: " + results);
                    runOnUiThread(new Runnable() {
                            public void run() {
                                if (listener != null) listener.onConsumeMultiFinished(consumed, results);
                            }
                        });
                }
            }, "IabHelper-consume").start();
    }

    private IabResult consume(Purchase p) {
        IInAppBillingService service = mService;
        if (service == null) {
            return notConnected("consume");
        }
        // Checked before any service call, so a null purchase is reported here without reaching
        // getSku.
        if (p == null || TextUtils.isEmpty(p.getToken())) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "Missing purchase token.");
        }
        try {
            int response = service.consumePurchase(API_VERSION, mPackageName, p.getToken());
            // The service's response code is passed through unchanged; 0 means consumed.
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed sku " : "Error consuming sku ") + p.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + p.getSku());
        }
    }

    // The response code may be an Integer or a Long; a missing code (or bundle) means OK.
    @SuppressWarnings("deprecation")
    private static int getResponseCode(Bundle b) {
        // Bundle.get(String) is deprecated, hence the annotation.
        Object o = (b == null) ? null : b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        // A Long is narrowed with intValue; any other type, such as a String, counts as
        // BAD_RESPONSE.
        if (o instanceof Integer || o instanceof Long) return ((Number) o).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    // Checks a base64 SHA1withRSA signature of data against the base64 X.509 RSA public key.
    private static boolean verifySignature(String base64PublicKey, String data, String signature) {
        // With an empty key every signature fails, so every purchase and owned item is rejected.
        if (TextUtils.isEmpty(base64PublicKey) || data == null || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Invalid base64 or a key that is not X.509 RSA throws, and the catch turns that into
            // false.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The UTF-8 bytes of the JSON string are verified, so the text must arrive here
            // exactly as the service sent it.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
