package com.quanonor.sdk.pay;

import android.content.Intent;

/**
 * Receives the activity results the game passes on, so the billing-service purchase flow can
 * finish (OldBillingManager.getBillingResult).
 */
public interface BillingCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
