package com.quanonor.sdk.callback;

/**
 * Result of BTSDKApi.login. On failure username, token and uid are empty and result holds the
 * reason.
 */
public interface LoginCallback {
    void onResult(boolean success, String username, String token, String uid, String result);
}
