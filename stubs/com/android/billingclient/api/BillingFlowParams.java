// Stand-in for the Play Billing Library 1.x BillingFlowParams and its Builder. The stand-in sells
// only by sku: the type, the old skus and the account id are taken and not kept.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {

    private String mSku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            return this;
        }

        public Builder setAccountId(String accountId) {
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
