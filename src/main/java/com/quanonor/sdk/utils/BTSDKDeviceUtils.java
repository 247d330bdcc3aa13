package com.quanonor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.quanonor.sdk.model.BTSDKModel;

import java.util.UUID;

public class BTSDKDeviceUtils {

    private static final String KEY_DEVICE_ID = "bt_sdk_device_id";

    /**
     * The device's ANDROID_ID, or where there is none (or the one id many old devices share) a
     * random id made once and kept in the SDK preferences. A null context falls back to the app
     * set on BTSDKModel.
     */
    public static String getsID(Context context) {
        Context c = context != null ? context : BTSDKModel.getInstance().getApp();
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equals(id)) {
            return id;
        }
        SharedPreferences sp = c.getSharedPreferences(BTSPUtils.SP_NAME, Context.MODE_PRIVATE);
        id = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
