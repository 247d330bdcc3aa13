/*
 * Application class that lets U8Application handle each event first, then forwards base-context
 * attachment, creation and configuration changes to the WTSDK singleton, passing itself along.
 */
package com.wt.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.u8.sdk.U8Application;

public class WTApplication extends U8Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        WTSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WTSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WTSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
