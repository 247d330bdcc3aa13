package com.quanonor.sdk.pay.utils;

import java.util.HashMap;

/**
 * The purchases the billing service reports as owned and not yet consumed, by sku.
 */
public class Inventory {

    private final HashMap<String, Purchase> mPurchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    /**
     * Returns the owned purchase of this sku, or null when the sku is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
