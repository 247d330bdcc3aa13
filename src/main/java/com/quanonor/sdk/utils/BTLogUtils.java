package com.quanonor.sdk.utils;

import android.util.Log;

/**
 * SDK logging, under the tag "BTSDK" unless another is given.
 */
public class BTLogUtils {

    private static final String TAG = "BTSDK";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
