package com.quanonor.sdk.agent;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, for work that must run on the UI thread.
 */
public class BTSDKMainHandler extends Handler {

    private static volatile BTSDKMainHandler mInstance;

    public static BTSDKMainHandler getInstance() {
        if (mInstance == null) {
            synchronized (BTSDKMainHandler.class) {
                if (mInstance == null) {
                    mInstance = new BTSDKMainHandler();
                }
            }
        }
        return mInstance;
    }

    private BTSDKMainHandler() {
        super(Looper.getMainLooper());
    }
}
