/*
 * Wraps a BillingClient that reports purchases back to this object and forwards results to a
 * BillingUpdatesListener supplied by the caller. The constructor starts the service connection
 * and, once setup succeeds, signals setup finished and queries owned in-app purchases. Purchase
 * flows, SKU queries, consumes and purchase queries are each wrapped in a Runnable and passed to
 * executeServiceRequest, which runs it at once when connected or else starts a new connection and
 * runs it on success. Successful updates go to the listener; cancellations and errors go to
 * BTSDKPayModel's UI and pay callbacks, and an already-owned item triggers a fresh purchase query.
 */
package com.quanonor.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.pay.utils.IabHelper;
import com.quanonor.sdk.utils.MD5Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

    public static final String TAG = "BillingManager";
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private Activity mActivity;
    private BillingClient mBillingClient;
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Tokens already handed to consumeAsync; created on the first consume and only ever added to,
     * so a repeat call with the same token is ignored for the manager's lifetime.
     */
    private Set<String> mTokensToBeConsumed;

    /**
     * Holds -1 until the first setup callback, then the last setup response code, whether or not
     * it was OK.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Set true only by an OK setup result and false on disconnect; executeServiceRequest reads it
     * to decide whether to connect before running a request.
     */
    private boolean mIsServiceConnected;

    private BillingUpdatesListener mBillingUpdatesListener;

    public void onSDKInitOk() {
    }

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingClient.BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    @Override
    public void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            // On OK the full list is forwarded to the listener, which matches each purchase to a
            // stored order and requests its signature.
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            BTSDKPayModel.getInstance().updateUI("用户取消", true, false, true);
            BTSDKPayModel.getInstance().onPayCallback(false, "用户取消");
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // An already-owned item is not reported as a failure; re-querying purchases replays
            // the owned purchase through onPurchasesUpdated as OK, so the listener sends it for
            // signature.
            queryPurchases();
        } else {
            // Every other code is shown and reported using the Chinese description IabHelper maps
            // it to.
            BTSDKPayModel.getInstance().updateUI(IabHelper.getResponseDescCN(responseCode), true, false, true);
            BTSDKPayModel.getInstance().onPayCallback(false, IabHelper.getResponseDescCN(responseCode));
        }
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // The runnable runs only if setup returns OK; on any other result neither the listener nor
        // the purchase query is called and the code is only recorded.
        startServiceConnection(() -> {
            mBillingUpdatesListener.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    public void initiatePurchaseFlow(final String skuId) {
        // Single-SKU shortcut: an in-app purchase with no old SKUs to replace.
        initiatePurchaseFlow(skuId, null, BillingClient.SkuType.INAPP);
    }

    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus, @BillingClient.SkuType final String billingType) {
        // The account id sent with the flow is the MD5 of the logged-in username, or of a fixed
        // placeholder when the username is empty.
        final String username = BTSDKModel.getInstance().getBTDHInfo().getUsername();
        final String finalUsername;
        if (TextUtils.isEmpty(username)) {
            finalUsername = MD5Utils.encode("nologin");
        } else {
            finalUsername = MD5Utils.encode(username);
        }
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType)
                        .setOldSkus(oldSkus).setAccountId(finalUsername).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean up billing manager. Should be called when manager is destroyed.
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        if (mBillingClient != null) {
            if (mBillingClient.isReady()) {
                mBillingClient.endConnection();
                mBillingClient = null;
            }
        }
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = () -> {
            // Query the purchase async
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(itemType);
            mBillingClient.querySkuDetailsAsync(params.build(), listener);
        };

        executeServiceRequest(queryRequest);
    }

    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        ConsumeResponseListener onConsumeListener = (responseCode, token) -> mBillingUpdatesListener.onConsumeFinished(token, responseCode);

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = () -> {
            // Consume the purchase async
            mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
        };
        // When not connected, the consume runs only after a successful reconnect; the listener
        // then passes token first and response code second to onConsumeFinished.
        executeServiceRequest(consumeRequest);
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    private void handlePurchase(Purchase purchase) {
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            return;
        }

        // The cached list is emptied before the queried purchases are replayed as an OK update,
        // which forwards them to the listener.
        mPurchases.clear();
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
    }

    public void queryPurchases() {
        Runnable queryToExecute = () -> {
            // The query returns its result directly, so it is handled on the same thread that runs
            // the request.
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            onQueryPurchasesFinished(purchasesResult);
        };

        executeServiceRequest(queryToExecute);
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Recorded after the success runnable, so code run from executeOnSuccess still
                // sees the previous value.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    public interface ServiceConnectedListener {
        public void onServiceConnected(@BillingClient.BillingResponse int resultCode);
    }

}
