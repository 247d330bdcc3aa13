// Stand-in for the Facebook SDK's FacebookSdk entry point: it keeps the settings it is sent and the
// application context it was initialised with, so tests can read them.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to the last sdkInitialize, null before any. */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static boolean getAutoInitEnabled() {
        return autoInitEnabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }
}
