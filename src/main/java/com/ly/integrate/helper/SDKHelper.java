package com.ly.integrate.helper;

import com.ly.integrate.api.SDKLY;
import com.ly.integrate.bean.LoginResult;

/**
 * Hands results on to the game's listener set on SDKLY.
 */
public class SDKHelper {
    /**
     * Runs on the caller's thread. With no listener set, the result is dropped.
     */
    public static void loginSuccess(LoginResult result) {
        SDKLY.LoginListener listener = SDKLY.getInstance().getLoginListener();
        if (listener != null) {
            listener.onLoginSuccess(result);
        }
    }

    public static void loginFail(String msg) {
        SDKLY.LoginListener listener = SDKLY.getInstance().getLoginListener();
        if (listener != null) {
            listener.onLoginFail(msg);
        }
    }
}
