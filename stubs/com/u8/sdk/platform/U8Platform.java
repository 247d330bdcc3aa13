// Stand-in for the U8 framework's game-facing entry: each call goes to the U8SDK host.
package com.u8.sdk.platform;

import android.app.Activity;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

public class U8Platform {
    private static U8Platform instance;

    public static U8Platform getInstance() {
        if (instance == null) {
            instance = new U8Platform();
        }
        return instance;
    }

    public void init(Activity activity, U8InitListener listener) {
        U8SDK.getInstance().init(activity, listener);
    }

    public void login(Activity activity) {
        U8SDK.getInstance().login();
    }

    public void switchLogin(Activity activity) {
        U8SDK.getInstance().switchLogin();
    }

    public void logout() {
        U8SDK.getInstance().logout();
    }

    public void pay(Activity activity, PayParams params) {
        U8SDK.getInstance().pay(params);
    }

    public void submitExtraData(UserExtraData data) {
        U8SDK.getInstance().submitExtraData(data);
    }

    public void exitSDK(U8ExitListener exitListener) {
        U8SDK.getInstance().exit(exitListener);
    }
}
