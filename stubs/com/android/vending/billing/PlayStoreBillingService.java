// Stand-in for the Play Store's in-app billing service that IabHelper binds to (action
// "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending").
// It sells in-app products from PlayStoreAccount: a purchase opens PlayStoreBuyActivity, which
// ends as cancelled by the user while the account is unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each buy intent gets its own request code from sBuyRequests, so Android does not hand back an
 * earlier PendingIntent that still carries the old sku and payload extras.
 */
public class PlayStoreBillingService extends Service {

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final AtomicInteger sBuyRequests = new AtomicInteger();

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {

        // Answers RESULT_OK for any version and type, where the Play Store answers billing
        // unavailable for an API version it does not support.
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(packageName)) {
                bundle.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            } else if (PlayStoreAccount.owns(packageName, sku)) {
                bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            } else {
                Intent buy = new Intent(PlayStoreBillingService.this, PlayStoreBuyActivity.class)
                        .putExtra(PlayStoreBuyActivity.EXTRA_PACKAGE, packageName)
                        .putExtra(PlayStoreBuyActivity.EXTRA_SKU, sku)
                        .putExtra(PlayStoreBuyActivity.EXTRA_PAYLOAD, developerPayload);
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStoreBillingService.this,
                        sBuyRequests.incrementAndGet(), buy, PendingIntent.FLAG_IMMUTABLE));
            }
            return bundle;
        }

        // Ignores type and continuationToken and returns every owned product in one page, with no
        // continuation token.
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (PlayStoreAccount.Receipt r : PlayStoreAccount.owned(packageName)) {
                data.add(r.json);
                signatures.add(r.signature);
            }
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return PlayStoreAccount.consume(packageName, purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
