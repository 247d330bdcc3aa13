// Stand-in for the Play Billing Library 1.x SkuDetails: a product the store offers.
package com.android.billingclient.api;

public class SkuDetails {

    private final String mSku;
    private final String mType;

    SkuDetails(String sku, String type) {
        mSku = sku;
        mType = type;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }
}
