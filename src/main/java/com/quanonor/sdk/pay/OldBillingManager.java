/*
 * Singleton that drives the legacy IabHelper billing path alongside BillingManager. init must come
 * first: it creates the helper and, on successful setup, registers a purchases-updated broadcast
 * receiver and queries inventory. onSDKInitOk loads SKUs and product prices from the SDK init
 * data, and each inventory query checks those SKUs for purchases to sign, consume or report as
 * lost. pay launches the purchase flow with the trade number as developer payload, and the
 * activity result must be routed through getBillingResult for the flow to finish. Consumption can
 * relaunch a pay still marked in progress.
 */
package com.quanonor.sdk.pay;

import android.app.Activity;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.bean.BTInitDataBean;
import com.quanonor.sdk.model.bean.BTProductBean;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;
import com.quanonor.sdk.pay.utils.IabBroadcastReceiver;
import com.quanonor.sdk.pay.utils.IabHelper;
import com.quanonor.sdk.pay.utils.IabResult;
import com.quanonor.sdk.pay.utils.Inventory;
import com.quanonor.sdk.pay.utils.Purchase;

import java.util.ArrayList;
import java.util.HashMap;

public class OldBillingManager implements IabBroadcastReceiver.IabBroadcastListener {

    private static final int RC_REQUEST = 10001; // 购买事件标志码
    private static final String TAG = "OldBillingManager";
    private static final OldBillingManager ourInstance = new OldBillingManager();

    private Activity activity;
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * True only between a successful setup callback and destroy; pay, consume, onSDKInitOk and the
     * activity-result callback do not touch mHelper while it is false.
     */
    private boolean setupOk = false;
    private BillingCallback mBillingCallback;
    /**
     * SKUs checked on each inventory query; an inventory query that runs while this list is empty
     * processes no purchases.
     */
    private ArrayList<String> skus = new ArrayList<>();
    /**
     * Products by SKU id, read only to find the USD price logged with a completed purchase.
     */
    private HashMap<String, BTProductBean> mProducts = new HashMap<>();

    public static OldBillingManager getInstance() {
        return ourInstance;
    }

    private OldBillingManager() {
    }

    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        mHelper = new IabHelper(activity, null);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(result -> {
            if (!result.isSuccess()) {
                complain("创建billing实例出错 : " + result);
                return;
            }
            // Covers destroy having disposed the helper before setup reported back.
            if (mHelper == null) {
                complain("IABHelper实例不存在 : " + result);
                return;
            }
            setupOk = true;
            mBroadcastReceiver = new IabBroadcastReceiver(this);
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            activity.registerReceiver(mBroadcastReceiver, broadcastFilter);
            Log.d(TAG, "开始查询获取的商品");
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            try {
                Log.d(TAG, "Query inventory finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // A failure is only logged; a missing inventory ends the loop below.
                if (result.isFailure()) {
                    complain("Failed to query inventory: " + result);
                }

                Log.d(TAG, "Query inventory was successful.");

                for (String sku : skus) {
                    // A null inventory stops processing before the first SKU is examined.
                    if (inventory == null) return;
                    Purchase purchase = inventory.getPurchase(sku);
                    if (purchase != null) {
                        Log.e(TAG, "查詢到購買:" + purchase.toString());
                        // The developer payload carries the trade number given to pay; when
                        // present, the purchase is sent for signature with it.
                        String outTradeNo = purchase.getDeveloperPayload();
                        // Without a payload, an order id already stored locally is consumed
                        // through both billing paths, while an unknown one is reported as a lost
                        // order.
                        if (TextUtils.isEmpty(outTradeNo)) {
                            boolean hasGorder = BTSDKMorderHelper.getInstance().queryGOrder(purchase.getOrderId());
                            if (hasGorder) {
                                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                BillingApiHelper.consume(purchase.getToken());
                            } else {
                                BTSDKPayModel.getInstance().commitLoseOrder(activity, purchase.getOrderId(), false);
                            }
                        } else {
                            BTSDKPayModel.getInstance().requestSignatureOrder(purchase, outTradeNo, 1);
                        }
                    }
                }
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                // The stored order is marked consumed by token only on success.
                BTSDKMorderHelper.getInstance().onOrderConsume(purchase.getToken());
            } else {
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
            // If a pay for the same SKU is still marked in progress, the stored SKU and trade
            // number are used to launch it again; e.g. pay("sku1", "T1") that hits an
            // already-owned code re-queries inventory, and once an owned sku1 purchase is consumed
            // this relaunches pay("sku1", "T1").
            if (BillingApiHelper.isPaying && purchase.getSku().equals(BillingApiHelper.skuId)) {
                pay(BillingApiHelper.skuId, BillingApiHelper.outTradeNo);
            }
        }
    };

    public void pay(String skuid, String outTradeNo) {
        // The SKU and trade number are stored before the setup check, so a relaunch after
        // consumption reuses them.
        BillingApiHelper.skuId = skuid;
        BillingApiHelper.outTradeNo = outTradeNo;
        if (mHelper != null && setupOk) {
            // Stays true until the callback reports OK or an error other than the two re-query
            // codes, so BillingApiHelper.pay ignores new requests meanwhile.
            BillingApiHelper.isPaying = true;
            try {
                mHelper.launchPurchaseFlow(activity, skuid, RC_REQUEST,
                        (result, info) -> {
                            int code = result.getResponse();
                            if (code == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                                // The payload echoed back with the purchase is used as the trade
                                // number for signing.
                                BTSDKPayModel.getInstance().requestSignatureOrder(info, info.getDeveloperPayload(), 1);
                                BillingApiHelper.isPaying = false;
                                // 0.99 is the fallback when the SKU has no product entry or its
                                // price_usd does not parse; e.g. a price_usd of "4.99" logs 4.99.
                                float price = 0.99F;
                                BTProductBean bean = mProducts.get(info.getSku());
                                if (bean != null) {
                                    String price_usd = bean.getPrice_usd();
                                    try {
                                        price = Float.valueOf(price_usd);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                BTSDKEventModel.getInstance().logCompletePurchaseEvent(price, info.getOrderId(), info);
                            } else {
                                Log.e(TAG, "支付失败 : " + IabHelper.getResponseDescCN(code));
                                // These two codes keep isPaying true and re-query inventory
                                // instead of reporting failure, so an owned purchase is handled
                                // and, once consumed, relaunched by mConsumeFinishedListener.
                                if (code == 7 || code == -1003) {
                                    if (mHelper != null && setupOk) {
                                        try {
                                            mHelper.queryInventoryAsync(mGotInventoryListener);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    BillingApiHelper.isPaying = false;
                                    BTSDKPayModel.getInstance().updateUI(IabHelper.getResponseDescCN(code), true, false, true);
                                    BTSDKPayModel.getInstance().onPayCallback(false, IabHelper.getResponseDescCN(code));
                                }
                            }
                        }, outTradeNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setupFailed();
        }
    }

    private void setupFailed() {
        BTSDKPayModel.getInstance().updateUI("谷歌服务初始化失败", true, false, true);
    }

    public void onSDKInitOk() {
        BTInitDataBean bean = BTSDKModel.getInstance().getInitDataBean();
        ArrayList<BTProductBean> arr = bean.getProduct_arr();
        // Both collections are rebuilt from the init data, so a null or empty product list leaves
        // no SKUs to check.
        skus.clear();
        mProducts.clear();
        if (arr != null && arr.size() > 0) {
            for (BTProductBean product : arr) {
                skus.add(product.getSku_id());
                mProducts.put(product.getSku_id(), product);
            }
        }
        if (mHelper != null && setupOk) {
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setupFailed();
        }

    }

    @Override
    public void receivedBroadcast() {
        try {
            // Any purchases-updated broadcast re-runs the inventory query; exceptions from the
            // call are only printed.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
    }

    public BillingCallback getBillingResult() {
        if (mBillingCallback == null) {
            // Created once and reused; it handles only RC_REQUEST results and passes them to the
            // helper to finish the purchase flow started by pay.
            mBillingCallback = (requestCode, resultCode, data) -> {
                if (requestCode == RC_REQUEST) {
                    try {
                        if (mHelper != null && setupOk) {
                            mHelper.handleActivityResult(requestCode, resultCode, data);
                        } else {
                            setupFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return mBillingCallback;
    }

    void destroy() {
        try {
            // setupOk is cleared first, so later calls fail the setup check even if dispose
            // throws.
            setupOk = false;
            mHelper.dispose();
            mHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Consumes a legacy Purchase; completion goes through mConsumeFinishedListener, which marks
     * the order consumed and may relaunch a pending pay.
     */
    public void consume(Purchase purchase) {
        if (mHelper != null && setupOk) {
            try {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setupFailed();
        }

    }
}
