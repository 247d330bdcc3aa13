// Stand-in for the Play Billing Library 1.x BillingFlowParams and its Builder. The old skus and
// the account id are kept as the store would receive them; the stand-in sells only by sku.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {

    private String mSku;
    private String mSkuType;
    private ArrayList<String> mOldSkus;
    private String mAccountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            mParams.mSkuType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            mParams.mOldSkus = oldSkus;
            return this;
        }

        public Builder setAccountId(String accountId) {
            mParams.mAccountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
