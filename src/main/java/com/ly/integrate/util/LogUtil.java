/*
 * Writes error messages to Android's log under the tag LYSDK.
 */
package com.ly.integrate.util;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "LYSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
