package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

public class MiJuGooglePay extends U8PayAdapter {

    /**
     * Must list every method overridden below, because isSupportMethod answers from this list
     * alone.
     */
    private String[] supportedMethods = new String[]{
            "pay"
    };

    public MiJuGooglePay(Activity context) {
        // The channel is initialised by MiJuGoogleUser. This adapter only hands payments on, and
        // the Activity argument is not used.
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void pay(PayParams data) {
        MiJuGoogleSDK.getInstance().pay(data);
    }
}
