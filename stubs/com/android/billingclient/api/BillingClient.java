// Stand-in for the Play Billing Library 1.x BillingClient, with only the calls BillingManager
// makes. It buys from and consumes in PlayStoreAccount, the store the in-app billing service
// stand-in uses too; while the account is unpaid a purchase ends as
// onPurchasesUpdated(USER_CANCELED, null). Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayStoreAccount;

import org.json.JSONException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(mContext, mListener);
        }
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Posts OK to the main thread without binding any service, so setup in this stub never fails
     * or disconnects, unlike the real client, which connects to the Play Store service.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Only clears the ready flag, whereas the real client also tears down its service connection.
     */
    public void endConnection() {
        mReady = false;
    }

    /**
     * Runs the purchase screen for the sku; its outcome reaches the PurchasesUpdatedListener.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        String packageName = mContext.getPackageName();
        final int response;
        final List<Purchase> purchases;
        // No purchase screen is shown: the outcome is decided at once from PlayStoreAccount,
        // whereas the real client starts a Play Store purchase activity.
        if (PlayStoreAccount.owns(packageName, params.getSku())) {
            response = BillingResponse.ITEM_ALREADY_OWNED;
            purchases = null;
        } else {
            PlayStoreAccount.Receipt receipt = PlayStoreAccount.buy(packageName, params.getSku(), null);
            if (receipt == null) {
                response = BillingResponse.USER_CANCELED;
                purchases = null;
            } else {
                response = BillingResponse.OK;
                purchases = Collections.singletonList(toPurchase(receipt));
            }
        }
        mMainHandler.post(() -> mListener.onPurchasesUpdated(response, purchases));
        return response == BillingResponse.ITEM_ALREADY_OWNED ? response : BillingResponse.OK;
    }

    /** The owned, unconsumed purchases of this app. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> list = new ArrayList<>();
        for (PlayStoreAccount.Receipt r : PlayStoreAccount.owned(mContext.getPackageName())) {
            list.add(toPurchase(r));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int response;
        if (!mReady) {
            response = BillingResponse.SERVICE_DISCONNECTED;
        } else {
            response = PlayStoreAccount.consume(mContext.getPackageName(), purchaseToken)
                    ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        }
        mMainHandler.post(() -> listener.onConsumeResponse(response, purchaseToken));
    }

    /** The store has no price list: it answers each requested sku as on sale in the asked type. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int response;
        final List<SkuDetails> details;
        if (!mReady) {
            response = BillingResponse.SERVICE_DISCONNECTED;
            details = null;
        } else {
            response = BillingResponse.OK;
            details = new ArrayList<>();
            if (params.getSkusList() != null) {
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(sku, params.getSkuType()));
                }
            }
        }
        mMainHandler.post(() -> listener.onSkuDetailsResponse(response, details));
    }

    private static Purchase toPurchase(PlayStoreAccount.Receipt receipt) {
        try {
            return new Purchase(receipt.json, receipt.signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
