// Stand-in for the Play Billing Library 1.x SkuDetailsParams and its Builder.
package com.android.billingclient.api;

import java.util.List;

/**
 * build() copies the builder's sku list and type into a new object, so later setter calls leave
 * params already built unchanged.
 */
public class SkuDetailsParams {

    private List<String> mSkusList;
    private String mSkuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return mSkusList;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static class Builder {
        private List<String> mSkusList;
        private String mSkuType;

        public Builder setSkusList(List<String> skusList) {
            mSkusList = skusList;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            mSkuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.mSkusList = mSkusList;
            params.mSkuType = mSkuType;
            return params;
        }
    }
}
