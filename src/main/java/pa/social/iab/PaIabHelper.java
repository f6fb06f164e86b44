/*
 * Bridges in-app billing to native code. Each public request method posts a Message to a Handler;
 * the matching handler runs the IabHelper call, shows a non-cancelable progress dialog where
 * needed, and reports the outcome through a native callback. The callback gets null when billing
 * is not set up or the step failed. One instance is held statically: createInstance must run
 * before getInstance, and initialize must succeed before requests do real work. The activity must
 * forward its results to handleActivityResult so that purchase flows can complete.
 */
package pa.social.iab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.List;

import pa.chidori.util.Trace;
import pa.social.R;
import pa.social.util.PaAlertDialog;
import pa.social.util.PaProgressDialog;
import pa.social.util.UserAgent;

public class PaIabHelper {
    private static final  String TAG = "paIabHelper";
    /**
     * createInstance overwrites this reference each time, only logging when one already existed;
     * destroyInstance clears it.
     */
    private static PaIabHelper instance_ = null;
    private Activity activity_ = null;
    private IabHelper iabHelper_ = null;
    private Handler handler_ = null;
    private ProgressDialog progressDialog_ = null;

    /**
     * Request code handed to launchPurchaseFlow for the purchase activity.
     */
    private static final int RC_REQUEST = 1001;

    /**
     * Message codes routed by the switch in handler_; each request method posts one of them.
     */
    private static final int MessageGetSkuDetail = 0;
    private static final int MessagePurchase = 1;
    private static final int MessageConsume = 2;
    private static final int MessageQueryInventory = 3;


    
    private PaIabHelper(Activity i_activity) {
        activity_ = i_activity;

        // The dialog, alert and user-agent singletons are created with this helper and are torn
        // down with it in destroyInstance.
        PaProgressDialog.createInstance(activity_);
        PaAlertDialog.createInstance(activity_);
        UserAgent.createInstance(activity_);

        // The no-argument Handler binds to the constructing thread's looper, so every handle
        // method, with its IabHelper call and dialog, runs on that thread after the request method
        // has returned.
        handler_ = new Handler() {
                @Override
                public void handleMessage(Message msg){
                    switch(msg.what) {
                    case MessageGetSkuDetail:
                        handleMessageGetSkuDetail(msg);
                        break;
                    case MessagePurchase:
                        handlePurchase(msg);
                        break;
                    case MessageConsume:
                        handleConsume(msg);
                        break;
                    case MessageQueryInventory:
                        handleQueryInventory(msg);
                        break;
                    }
                }
            };
    }

    public static synchronized void createInstance(Activity i_activity) {
        if (null != instance_) {
            Trace.d(TAG, "createInstance, not null");
        }
        instance_ = new PaIabHelper(i_activity);
    }

    public static void destroyInstance() {
        if (null != instance_) {
            // Disposes the IabHelper and dismisses any open progress dialog before the reference
            // is dropped.
            instance_.finalize();
            instance_ = null;
        }

        PaProgressDialog.destroyInstance();
        PaAlertDialog.destroyInstance();
        UserAgent.destroyInstance();
    }

    /**
     * Returns null before createInstance or after destroyInstance.
     */
    public static PaIabHelper getInstance() {
        return instance_;
    }

    public void initialize(String i_publicKey) {
        // A second call while a helper exists does nothing, even if a different key is passed.
        if (iabHelper_ == null) {
            iabHelper_ = new IabHelper(activity_, i_publicKey);
            // Debug logging follows the app's debuggable flag, as read by queryDebuggable.
            iabHelper_.enableDebugLogging(queryDebuggable(activity_));
            iabHelper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Trace.d(TAG, "Setup finished," + result.isSuccess());
                    // A failed setup disposes and clears the helper, so every later request
                    // reports null at once, and a later initialize can try again; the null check
                    // covers finalize having cleared it before setup finished.
                    if (!result.isSuccess() && iabHelper_ != null) {
                        // Oh noes, there was a problem.
                        iabHelper_.dispose();
                        iabHelper_ = null;
                    }
                }
            });
        }
    }

    /**
     * Each step checks for null first, so a second call does nothing.
     */
    public void finalize() {
        if (null != iabHelper_) {
            iabHelper_.dispose();
            iabHelper_ = null;
        }

        if (null != progressDialog_) {
            progressDialog_.dismiss();
            progressDialog_ = null;
        }
    }

    /**
     * Returns false when there is no helper; otherwise IabHelper decides whether the result
     * belongs to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper_ != null) {
            return iabHelper_.handleActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    // コンシューム処理をしていないアイテムを取得
    // onQueryInventoryEndNative()に通知される
    public boolean queryInventory() {
        // The work is deferred to handler_, so the true return only means the request was queued.
        Message msg = new Message();
        msg.what = MessageQueryInventory;

        handler_.sendMessage(msg);
        
        return true;
    }

    public void handleQueryInventory(Message message) {
        if (iabHelper_ == null) {
            onQueryInventoryEndNative(null);
            return;
        }

        // アイテム情報取得開始を通知
        showProgressDialog(activity_.getString(R.string.ProgressTitle_QueryInventory), activity_.getString(R.string.ProgressMessage_Connecting));

        iabHelper_.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    Trace.d(TAG, "onQueryInventoryFinished\n" + result + inv);

                    // アイテム情報取得終了を通知
                    if (progressDialog_ != null) {
                        progressDialog_.dismiss();
                        progressDialog_ = null;
                    }
                    
                    Purchase[] retList = null;

                    // A failed query and an inventory with no purchases both report null;
                    // otherwise, for example, two unconsumed items give a two-element array.
                    if (result.isSuccess()) {
                        List<Purchase> purchase = inv.getAllPurchases();
                        if (purchase.size() != 0) {
                            retList = purchase.toArray(new Purchase[0]);
                        }
                    }

                    onQueryInventoryEndNative(retList);
                }
            });
        
        return;
    }

    // アイテム価格情報を取得
    // onGetProductDetailEndNative()に通知される
    public boolean getSkuDetail(String[] productId) {
        Message msg = new Message();
        msg.what = MessageGetSkuDetail;
        Bundle data = new Bundle();
        // The ids travel in the message Bundle under "productId" and are read back by the handler.
        data.putStringArray("productId", productId);
        msg.setData(data);
        
        handler_.sendMessage(msg);
        
        return true;
    }

    void handleMessageGetSkuDetail(Message message) {
        Trace.d("handleMessageGetSkuDetail");
        // With no helper, the game is told at once with null.
        if (iabHelper_ != null) {
            // アイテム情報取得開始を通知
            showProgressDialog(activity_.getString(R.string.ProgressTitle_Connecting), activity_.getString(R.string.ProgressMessage_Connecting));
            
            // 価格情報取得
            String[] productId = message.getData().getStringArray("productId");
            List<String> productIdList = Arrays.asList(productId);
            // The true flag asks the query to fetch SKU details for the listed ids as well as
            // purchases.
            iabHelper_.queryInventoryAsync(true, productIdList, new IabHelper.QueryInventoryFinishedListener() {
			@Override  
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if (progressDialog_ != null) {
                                progressDialog_.dismiss();
                                progressDialog_ = null;
                            }
				
                            // Failure reports null; success reports an array matching
                            // inv.getAllSkuDetails() in size and order, which may be empty.
                            SkuDetails[]    retList = null;
                            if (result.isSuccess()) {
                                List<SkuDetails> details = inv.getAllSkuDetails();
                                int  retNum = details.size();
						
                                retList = new SkuDetails[retNum];
                                for(int i = 0; i < retNum; i++) {
                                    SkuDetails s = details.get(i);
                                    // 価格情報のタイトルから括弧以降を削除
                                    // ex. 10000コイン (1,000円) → 10000コイン
                                    int index = s.mTitle.indexOf('(');
                                    // A title without '(' is kept whole. Otherwise the text before
                                    // the first '(' is kept, trailing space included, so "500 Gems
                                    // (Game)" becomes "500 Gems ". The SkuDetails object is
                                    // changed in place.
                                    if(index != -1) {
                                        s.mTitle = s.mTitle.substring(0, index);
                                    }
                                    retList[i] = s;
                                }
                            }
					
                            onGetProductDetailEndNative(retList);
                        }
                    });
        } else {
            onGetProductDetailEndNative(null);
        }

        return;
    }

    // 購入処理
    // onPurchaseEndNative()に通知される
    // 処理が成功した場合には1つだけ購入情報が含まれる
    boolean purchase(String productId, String payload) {
        // productId and payload travel in the message Bundle and are read back by handlePurchase.
        Message msg = new Message();
        msg.what = MessagePurchase;
        Bundle data = new Bundle();
        data.putString("productId", productId);
        data.putString("payload", payload);
        msg.setData(data);
        
        handler_.sendMessage(msg);

        return true;
    }

    void handlePurchase(Message message) {
        Trace.d("handlePurchase");
        if (iabHelper_ == null) {
            onPurchaseEndNative(null);
        }
        else {
            Bundle data = message.getData();
            String productId = data.getString("productId");
            String payload = data.getString("payload");
            // The payload goes in as the last argument; the listener runs once the purchase
            // activity's result reaches handleActivityResult.
            iabHelper_.launchPurchaseFlow(activity_, productId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                    // IabResult.getResponse()から返ってくる値ごとのエラーメッセージID
                    final String sc_errorMessage[] = {
                        null,
                        null,
                        null,
                        "AlertMessage_PaymentErrorBILLING_UNAVAILABLE",
                        "AlertMessage_PaymentErrorITEM_UNAVAILABLE",
                        "AlertMessage_PaymentErrorDEVELOPER_ERROR",
                        "AlertMessage_PaymentErrorERROR",
                        "AlertMessage_PaymentErrorITEM_ALREADY_OWNE",
                        "AlertMessage_PaymentErrorITEM_NOT_OWNED"
                    };
                    
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        Trace.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                        
			if (result.isSuccess()) {
                            // Success always reports a one-element array holding the purchase.
                            Purchase[] purchaseList = new Purchase[] { purchase };
                            onPurchaseEndNative(purchaseList);
			} else {
				// エラー時だけエラーダイアログ表示
                            String messageId = null;
                            int retCode = result.getResponse();
                            // Codes outside the table, negative ones included, leave messageId
                            // null and report failure at once; code 7, for example, picks
                            // "AlertMessage_PaymentErrorITEM_ALREADY_OWNE".
                            if(retCode >= 0 && retCode < sc_errorMessage.length) {
                                messageId = sc_errorMessage[retCode];
                            }
                            if(messageId != null) {
                                Resources res = activity_.getResources(); 
                                // getIdentifier turns the resource name into an id at run time,
                                // within this app's package.
                                String message = res.getString(res.getIdentifier(messageId, "string", activity_.getPackageName()));
                                
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
                                builder.setTitle(activity_.getString(R.string.AlertTitle_PaymentError));
                                builder.setMessage(message);
                                builder.setPositiveButton(activity_.getString(R.string.AlertBtn_Close), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // クローズボタンをおしたらアイテム購入失敗扱いにする
                                            onPurchaseEndNative(null);
                                        }
                                    });
                                // The dialog can't be cancelled, so the failure reaches native
                                // code only through the Close button.
                                builder.setCancelable(false);
                                builder.create();
                                builder.show();
                            }
                            else {
                                onPurchaseEndNative(null);
                            }
			}
                    }
                }, payload);
        }
        
        return;
    }

    // 1個のコンシューム処理
    // onConsumeMultiEndNative()に通知される
    // 0個か1個のPurchaseが含まれる
    boolean consumeSingle(Purchase purchase) {
        Message msg = new Message();
        
        // Wrapping the single purchase in an array lets both consume entry points share
        // MessageConsume and handleConsume.
        Purchase[] purchaseArray = new Purchase[] { purchase };
                
        msg.what = MessageConsume;
        msg.obj = purchaseArray;
        
        handler_.sendMessage(msg);
        return true;
    }

    // 1個以上のコンシューム処理
    // onConsumeMultiEndNative()に通知される
    // 0個か1個以上のPurchaseが含まれる
    boolean consumeMulti(Purchase[] purchase) {
        Message msg = new Message();
        
        msg.what = MessageConsume;
        msg.obj = purchase;

        handler_.sendMessage(msg);
        return true;
    }

    void handleConsume(Message message) {
        Trace.d("handleConsume");
        // msg.obj carries the array set by consumeSingle or consumeMulti.
        Purchase[] purchaseList = (Purchase[])message.obj;

        // An empty array reports null at once, with no dialog shown.
        if (iabHelper_ == null || purchaseList.length == 0) {
            onConsumeMultiEndNative(null);
        }
        else {
            // コンシューム処理開始を通知
            showProgressDialog(activity_.getString(R.string.ProgressTitle_QueryInventory), activity_.getString(R.string.ProgressMessage_Connecting));
        
            // アイテム反映
            iabHelper_.consumeAsync(Arrays.asList(purchaseList), new IabHelper.OnConsumeMultiFinishedListener() {
                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                        Trace.d("onConsumeMultiFinished" + "\n" + results);

                        // コンシューム処理終了を通知
                        if (progressDialog_ != null) {
                            progressDialog_.dismiss();
                            progressDialog_ = null;
                        }

                        // Reports the purchases list handed to the listener when it is non-empty
                        // and null otherwise; the results list is only logged.
                        if (!purchases.isEmpty()) {
                            Purchase[] purchaseArray = purchases.toArray(new Purchase[0]);
                            onConsumeMultiEndNative(purchaseArray);
                        }
                        else {
                            onConsumeMultiEndNative(null);
                        }
                    }
                });
        }
    }

    /**
     * Returns true only for a debuggable build; a failed package lookup is printed and counts as
     * not debuggable.
     */
    private boolean queryDebuggable(Activity i_activity) {
        boolean ret = false;
        
        PackageManager  manager = i_activity.getPackageManager();
        try {
            ApplicationInfo info = manager.getApplicationInfo(i_activity.getPackageName(), PackageManager.GET_META_DATA);
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    // データ読み込み中ダイアログ
    void showProgressDialog(String title, String message) {
        Trace.d(TAG, "showProgressDialog.enter");
        // An earlier dialog is dismissed first, so progressDialog_ holds at most one, and every
        // completion listener dismisses whichever dialog is current.
        if (progressDialog_ != null) {
            // progressDialogが複数生成されてしまうので表示済みのものは消す
            Trace.d(TAG, "showProgressDialog.dismiss");
            progressDialog_.dismiss();
            progressDialog_ = null;
        }

        progressDialog_ = new ProgressDialog(activity_);
        progressDialog_.setTitle(title);
        progressDialog_.setMessage(message);
        progressDialog_.show();
        // The dialog is made non-cancelable, so only a completion listener, finalize or a newer
        // request closes it.
        progressDialog_.setCancelable(false);
        Trace.d(TAG, "showProgressDialog.leave");
    }

    // コールバック
    public native void onGetProductDetailEndNative(SkuDetails[] productList);
    public native void onPurchaseEndNative(Purchase[] purchase);
    public native void onConsumeMultiEndNative(Purchase[] purchaseList);
    public native void onQueryInventoryEndNative(Purchase[] purchaseList);
}
