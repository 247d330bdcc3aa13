// Stand-in for the Google account on the device as the Play Store keeps it: whether its purchases
// are paid, and the in-app products it owns and has not consumed. Both billing stand-ins (the
// in-app billing service PlayStoreBillingService and com.android.billingclient.api.BillingClient)
// use this one store. It starts UNPAID: a purchase ends as cancelled by the user. Only tests call
// setPaid(true).
package com.android.vending.billing;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlayStoreAccount {

    /** An owned product: the purchase data the store reports and its signature, a random text. */
    public static final class Receipt {
        public final String packageName;
        public final String sku;
        public final String token;
        public final String json;
        public final String signature;

        Receipt(String packageName, String sku, String token, String json, String signature) {
            this.packageName = packageName;
            this.sku = sku;
            this.token = token;
            this.json = json;
            this.signature = signature;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean sPaid;
    private static final List<Receipt> sOwned = new ArrayList<>();

    private PlayStoreAccount() {
    }

    /** For tests only: whether the account pays for what it buys. */
    public static synchronized void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static synchronized boolean owns(String packageName, String sku) {
        for (Receipt r : sOwned) {
            if (r.packageName.equals(packageName) && r.sku.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Buys one sku for the package. Returns null when the account does not pay (the user
     * cancelled); else a new receipt, owned until consumed. The purchase completes after the
     * purchase screen opened, so its time is at least a millisecond after this call.
     *
     * @param developerPayload returned inside the purchase data; null leaves it out
     */
    public static synchronized Receipt buy(String packageName, String sku, String developerPayload) {
        if (!sPaid) {
            return null;
        }
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String token = randomToken();
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                    RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)));
            o.put("packageName", packageName);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", developerPayload);
            o.put("purchaseToken", token);
            String json = o.toString();
            Receipt receipt = new Receipt(packageName, sku, token, json, randomToken());
            sOwned.add(receipt);
            return receipt;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The package's owned products, oldest first. */
    public static synchronized List<Receipt> owned(String packageName) {
        List<Receipt> list = new ArrayList<>();
        for (Receipt r : sOwned) {
            if (r.packageName.equals(packageName)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Consumes the purchase with this token; false when the package owns no such purchase. */
    public static synchronized boolean consume(String packageName, String token) {
        Iterator<Receipt> it = sOwned.iterator();
        while (it.hasNext()) {
            Receipt r = it.next();
            if (r.packageName.equals(packageName) && r.token.equals(token)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static String randomToken() {
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
