// Stand-in for the Play Store's purchase screen that the in-app billing service's buy intent
// opens. It charges PlayStoreAccount and finishes at once: RESULT_CANCELED with response code
// USER_CANCELED while the account is unpaid, else RESULT_OK with the purchase data and signature.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PlayStoreBuyActivity extends Activity {

    static final String EXTRA_PACKAGE = "com.android.vending.billing.PACKAGE";
    static final String EXTRA_SKU = "com.android.vending.billing.SKU";
    static final String EXTRA_PAYLOAD = "com.android.vending.billing.PAYLOAD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        PlayStoreAccount.Receipt receipt = PlayStoreAccount.buy(in.getStringExtra(EXTRA_PACKAGE),
                in.getStringExtra(EXTRA_SKU), in.getStringExtra(EXTRA_PAYLOAD));
        Intent result = new Intent();
        if (receipt == null) {
            result.putExtra("RESPONSE_CODE", PlayStoreBillingService.RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, result);
        } else {
            result.putExtra("RESPONSE_CODE", PlayStoreBillingService.RESULT_OK);
            result.putExtra("INAPP_PURCHASE_DATA", receipt.json);
            result.putExtra("INAPP_DATA_SIGNATURE", receipt.signature);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
