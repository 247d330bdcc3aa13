// Stand-in for the Facebook SDK's FacebookSdk entry point: it takes the settings it is sent and the
// application context, and does nothing with them.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void sdkInitialize(Context context) {
    }
}
