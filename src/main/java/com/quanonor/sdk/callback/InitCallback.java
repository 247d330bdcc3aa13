package com.quanonor.sdk.callback;

/**
 * Result of BTSDKApi.initSDK.
 */
public interface InitCallback {
    void onResult(boolean success, String result);
}
