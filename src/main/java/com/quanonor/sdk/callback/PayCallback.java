package com.quanonor.sdk.callback;

/**
 * Result of BTSDKApi.pay.
 */
public interface PayCallback {
    void onResult(boolean success, String result);
}
