/*
 * Runs two billing paths side by side: a singleton OldBillingManager built on IabHelper, and a
 * BillingManager built on the Play Billing Library's BillingClient. onGameStart must run first to
 * create both, pay routes by BTSDKModel.useApiPurchase, and onGameStop tears both down. Purchases
 * reported by the BillingClient path are matched against locally stored orders and sent to
 * BTSDKPayModel.requestSignatureOrder with a trade number. checkOrder resends each stored order
 * not yet synced. The static skuId, outTradeNo and isPaying fields are shared with
 * OldBillingManager, which sets and reads them to relaunch a purchase after consumption.
 */
package com.quanonor.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.database.BTSDKMiJuOrder;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;
import com.quanonor.sdk.utils.BTLogUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingApiHelper {

    /**
     * Null before onGameStart and after onGameStop, so pay, consume and onSDKInitOk do nothing on
     * the API path outside that window.
     */
    private static BillingManager mManager;
    public static String outTradeNo;
    public static String skuId;
    /**
     * Makes pay return early while a legacy purchase is in progress; only OldBillingManager sets
     * and clears it.
     */
    public static boolean isPaying = false;

    public static void onGameStart(Activity activity) {

        OldBillingManager.getInstance().init(activity);

        mManager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                BTLogUtils.log("billing setup finish");
            }

            @Override
            public void onConsumeFinished(String token, int result) {
                // Only a successful consume marks the stored order consumed; any other code leaves
                // the stored order unchanged.
                if (result == BillingClient.BillingResponse.OK) {
                    BTSDKMorderHelper.getInstance().onOrderConsume(token);
                }
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                BTLogUtils.log("billing purchase finish");
                BTLogUtils.log(purchases.toString());
                for (Purchase purchase : purchases) {
                    // A purchase whose order id is already stored reuses its saved trade number
                    // and is skipped if that number is empty; an unknown order gets a trade number
                    // from getPOrder before the signature request.
                    boolean hasGOrder = BTSDKMorderHelper.getInstance().queryGOrder(purchase.getOrderId());
                    if (hasGOrder) {
                        String outTradeNo = BTSDKMorderHelper.getInstance().queryPOrder(purchase.getOrderId());
                        if (!TextUtils.isEmpty(outTradeNo)) {
                            BTSDKPayModel.getInstance().requestSignatureOrder(purchase, outTradeNo, 1);
                        }
                    } else {
                        String outTradeNo = BTSDKMorderHelper.getInstance().getPOrder(purchase);
                        BTSDKPayModel.getInstance().requestSignatureOrder(purchase, outTradeNo, 1);
                    }
                }
            }
        });
    }

    public static void onGameStop() {
        OldBillingManager.getInstance().destroy();
        if (mManager != null) {
            mManager.destroy();
            mManager = null;
        }
    }

    public static void pay(String skuId, String outTradeNo) {
        if (isPaying) return;
        boolean isApiPurchase = BTSDKModel.getInstance().useApiPurchase();
        if (isApiPurchase) {
            if (mManager != null) {
                mManager.initiatePurchaseFlow(skuId);
            }
        } else {
            OldBillingManager.getInstance().pay(skuId, outTradeNo);
        }
    }

    public static void consume(String purchaseToken) {
        if (mManager != null) {
            mManager.consumeAsync(purchaseToken);
        }
    }

    public static void consume(com.quanonor.sdk.pay.utils.Purchase purchase) {
        OldBillingManager.getInstance().consume(purchase);
    }

    public static void checkOrder() {
        ArrayList<BTSDKMiJuOrder> orders = BTSDKMorderHelper.getInstance().getAllNoSyncOrders();
        for (BTSDKMiJuOrder order : orders) {
            Purchase purchase = order.getPurchase();
            if (purchase != null) {
                BTSDKPayModel.getInstance().requestSignatureOrder(purchase, order.getpOrder(), 1);
            }
        }
    }

    public static void reconnect(Activity activity) {
    }

    public static void onSDKInitOk() {
        if (mManager != null) {
            mManager.onSDKInitOk();
        }
        OldBillingManager.getInstance().onSDKInitOk();
    }

}
