// Stand-in for the U8 framework's Application: a game's Application extends it so that the U8 host
// learns the app when it starts.
package com.u8.sdk;

import android.app.Application;

public class U8Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        U8SDK.getInstance().onAppCreate(this);
    }
}
