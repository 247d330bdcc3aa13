package com.ly.integrate.api;

import com.ly.integrate.bean.LoginResult;
import com.ly.integrate.bean.SDKConfigData;

/**
 * The game's entry to the LY helper: its settings and the game's login listener. The settings must
 * be set before anything loads UserManager, which reads them once when its class loads.
 */
public class SDKLY {
    private static SDKLY instance;
    private SDKConfigData sdkParams;
    private volatile LoginListener loginListener;

    /**
     * Called on the thread the login reply arrived on.
     */
    public interface LoginListener {
        void onLoginSuccess(LoginResult result);

        void onLoginFail(String msg);
    }

    public static synchronized SDKLY getInstance() {
        if (instance == null) {
            instance = new SDKLY();
        }
        return instance;
    }

    public SDKConfigData getSDKParams() {
        return sdkParams;
    }

    public void setSDKParams(SDKConfigData sdkParams) {
        this.sdkParams = sdkParams;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
