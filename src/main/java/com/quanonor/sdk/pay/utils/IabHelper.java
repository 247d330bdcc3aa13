/*
 * Binds to the Play Store's billing service and turns its binder calls into listener callbacks.
 * startSetup must report success before queryInventoryAsync, consumeAsync or launchPurchaseFlow is
 * called, because only a successful isBillingSupported check stores the binder in mService, and
 * checkSetup throws without it. Query and consume calls go to one worker thread and come back
 * through postResult, which drops them once dispose has run. launchPurchaseFlow and
 * handleActivityResult share mRequestCode and mPurchaseListener: the first sets them, and the
 * activity must pass its result to the second, which clears them.
 */
package com.quanonor.sdk.pay.utils;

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
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the Play Store's in-app billing service (version 3) through its binder interface:
 * setup, inventory query, purchase flow and consumption of in-app products.
 * Queries and consumptions run on a background thread; every listener is called on the main thread.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    // Keys of the service's bundles and of the purchase flow's result
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so queries and consumptions run one at a time in the order they were submitted;
     * it is a daemon thread, so a pending task does not keep the process alive.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private boolean mDebug;
    /**
     * Volatile because dispose writes it while the worker thread and posted main-thread runnables
     * read it.
     */
    private volatile boolean mDisposed;
    /**
     * Written from the service callbacks and from dispose, and read by checkSetup on any calling
     * thread; it is null until setup succeeds, and null again after a disconnect or dispose.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code of the purchase flow in progress; it is 0 before any flow, so
     * handleActivityResult matches only once mPurchaseListener is also set.
     */
    private int mRequestCode;
    /**
     * Non-null only between a successful launch of the buy intent and the matching
     * handleActivityResult, a SendIntentException or dispose.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's licence key; not used: the game server checks the purchase
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context keeps the service binding independent of any one activity; the
        // key argument is ignored.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    /**
     * Binds to the billing service and checks that it sells in-app products to this package.
     * The listener runs on the main thread once the service answers.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the setup listener is
                // then never called.
                if (mDisposed) return;
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (service == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not answering.");
                } else {
                    try {
                        // Only an OK answer stores the binder. With response 3, for example, the
                        // listener gets a failure and mService stays null, so every later call
                        // throws IllegalStateException.
                        int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            mService = service;
                        }
                        result = new IabResult(response, null);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, null);
                    }
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, checkSetup throws until onServiceConnected runs again and
                // stores a new binder.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            // A SecurityException from bindService counts as not bound, so setup still ends with a
            // failure result rather than an exception.
            bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // On this path the listener runs at once on the caller's thread, not from the service
        // callback.
        if (!bound) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds from the service. Results of operations still running are dropped.
     */
    public void dispose() {
        // Set first so that onServiceConnected and any result the worker has already posted see it
        // and do nothing.
        mDisposed = true;
        mPurchaseListener = null;
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection the system no
                // longer holds; that case is only logged.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Service was not bound: " + e);
            }
            mServiceConn = null;
        }
        mService = null;
        // Tasks already queued still run, but postResult drops what they produce; new calls fail
        // earlier, in checkSetup.
        mWorker.shutdown();
    }

    /**
     * Asks the billing service for the owned in-app products.
     *
     * @throws IllegalStateException when setup has not succeeded or the helper is disposed
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Throws on the caller's thread before anything is queued. The binder is captured here so
        // the task keeps using it even if mService is cleared meanwhile.
        final IInAppBillingService service = checkSetup();
        mWorker.execute(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                result = queryPurchases(service, inventory);
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, null);
            }
            final IabResult finalResult = result;
            // Any failure, even one after some pages were read, hands the listener a null
            // inventory rather than a partial one.
            final Inventory finalInventory = result.isSuccess() ? inventory : null;
            postResult(() -> listener.onQueryInventoryFinished(finalResult, finalInventory));
        });
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException {
        // A null token asks for the first page; each answer may carry a token for the next one.
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, null);
            }
            ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // The two lists pair by index, so a missing list or a length mismatch fails the whole
            // query.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, null);
            }
            for (int i = 0; i < dataList.size(); i++) {
                try {
                    // When a sku appears twice, the later purchase is kept, because Inventory
                    // stores one purchase per sku.
                    inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                } catch (JSONException e) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, null);
                }
            }
            // Example: the first answer carries a token and the second carries none, so
            // getPurchases runs twice and both pages land in one Inventory.
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Consumes a purchase so that its product can be bought again.
     *
     * @throws IllegalStateException when setup has not succeeded or the helper is disposed
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = checkSetup();
        mWorker.execute(() -> {
            IabResult result;
            try {
                // A purchase whose JSON had no purchaseToken sends an empty token here; the
                // service's answer is passed to the listener unchanged.
                int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                result = new IabResult(response, null);
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, null);
            }
            final IabResult finalResult = result;
            postResult(() -> listener.onConsumeFinished(purchase, finalResult));
        });
    }

    /**
     * Opens the Play Store's purchase screen for an in-app product. The outcome reaches the
     * listener through handleActivityResult, which the activity's onActivityResult must call;
     * when the screen cannot be opened the listener is called at once.
     *
     * @param extraData developer payload the service returns with the purchase
     * @throws IllegalStateException when setup has not succeeded or the helper is disposed
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService service = checkSetup();
        IabResult failure;
        try {
            // extraData travels with the purchase and comes back in its JSON as developerPayload.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                failure = new IabResult(response, null);
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
                if (pendingIntent == null) {
                    failure = new IabResult(IABHELPER_BAD_RESPONSE, null);
                } else {
                    // Both are stored before the intent is sent so that handleActivityResult can
                    // recognise the result; an OK answer without a BUY_INTENT becomes a
                    // bad-response failure instead.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (IntentSender.SendIntentException e) {
            // Clears the listener stored just above, because no activity result will follow a
            // failed send.
            mPurchaseListener = null;
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, null);
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, null);
        }
        logDebug("Purchase flow not started: " + failure);
        // Every failure on this path reaches the listener synchronously on the caller's thread.
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Finishes a purchase flow from the activity result of the Play Store's purchase screen.
     *
     * @return false when the result is not the one of the purchase flow in progress
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for a different request code, or for a result when no flow is in progress,
        // so the caller can handle it elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated result with the same code returns false
        // and the listener is called once per launch.
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // The checks run in this order: cancellation, any other non-OK result code, missing data,
        // the service's code in the extras, and only then the purchase JSON.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, null);
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, null);
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else {
            // With no extras, getResponseCode reports OK, and the missing purchase data then
            // yields a bad-response result.
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, null);
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, null);
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, null);
                }
            }
        }
        logDebug("Purchase finished: " + result + ", purchase: " + purchase);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * A short Chinese description of a response code of the billing service, of the billing
     * library or of IabHelper itself.
     */
    public static String getResponseDescCN(int code) {
        // IabResult uses these texts as its message when none is given; an unlisted code falls to
        // the default, which appends the number.
        switch (code) {
            case 0: return "成功";
            case 1: return "用户取消";
            case 2: return "网络连接断开";
            case 3: return "当前设备不支持谷歌支付";
            case 4: return "商品不可购买";
            case 5: return "支付参数错误";
            case 6: return "支付出错";
            case 7: return "已拥有该商品,尚未消耗";
            case 8: return "未拥有该商品";
            case -1: return "谷歌支付服务已断开";
            case IABHELPER_REMOTE_EXCEPTION: return "与谷歌支付服务通信出错";
            case IABHELPER_BAD_RESPONSE: return "谷歌支付服务返回数据异常";
            case IABHELPER_SEND_INTENT_FAILED: return "无法打开支付页面";
            case IABHELPER_USER_CANCELLED: return "用户取消";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "未知的支付结果";
            default: return "未知错误 : " + code;
        }
    }

    private IInAppBillingService checkSetup() {
        // Reads the volatile field once, so the null check and the returned value refer to the
        // same binder even if another thread clears the field.
        IInAppBillingService service = mService;
        if (mDisposed || service == null) {
            throw new IllegalStateException("IabHelper is not set up.");
        }
        return service;
    }

    private void postResult(Runnable deliver) {
        // Disposal is checked when the runnable runs on the main thread, not when it is posted, so
        // a dispose in between still suppresses the callback.
        mMainHandler.post(() -> {
            if (!mDisposed) {
                deliver.run();
            }
        });
    }

    /** A missing code means OK; the service may send it as an int or a long. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle counts as a missing code, which means OK.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Integer and Long are both Numbers; any other type, such as a String, is reported as a
        // bad response.
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private void logDebug(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }
}
