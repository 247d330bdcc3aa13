/*
 * Stores and reads string, int, long and boolean values in one private SharedPreferences file of
 * the Application that BTSDKModel holds. Each call looks the file up again through sp(), so
 * BTSDKModel must hold its app before the first call. Writes use apply(), which changes the
 * in-memory values at once and saves to disk in the background, so a read straight after a put
 * sees the new value.
 */
package com.quanonor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanonor.sdk.model.BTSDKModel;

/**
 * The SDK's SharedPreferences file in the app set on BTSDKModel, so BTSDKModel.init must run
 * first.
 */
public class BTSPUtils {

    /**
     * Renaming this points every get at a different file, so values saved under the old name read
     * back as the given defaults.
     */
    static final String SP_NAME = "bt_sdk_sp";

    private static SharedPreferences sp() {
        return BTSDKModel.getInstance().getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putStr(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }
}
