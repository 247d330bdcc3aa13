/*
 * Adapts the channel to U8's user interface. Constructing it starts channel init, and it forwards
 * login, switchLogin and submitExtraData to the MiJuGoogleSDK singleton.
 */
package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

public class MiJuGoogleUser extends U8UserAdapter {

    /**
     * isSupportMethod checks names against this list, so only these three calls are routed here.
     */
    private String[] supportedMethods = new String[]{
            "login",
            "switchLogin",
            "submitExtraData"
    };

    public MiJuGoogleUser(Activity context) {
        MiJuGoogleSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        //必须，SDK会调用此处来识别是否需要传递相关调用到渠道SDK
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void login() {
        MiJuGoogleSDK.getInstance().login();
    }

    @Override
    public void switchLogin() {
        // Switching accounts runs the same login flow, including the init check.
        MiJuGoogleSDK.getInstance().login();
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        super.submitExtraData(extraData);
        MiJuGoogleSDK.getInstance().submitGameData(extraData);
    }
}
