// Stand-in for the WT framework's settings: the keys of the app's assets file
// wt_developer_config.properties (WT_AppID, WT_AppKey, WT_ChannelID, notifyUrl, GameKey).
package com.wt.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SDKParams {
    public static final String FILE = "wt_developer_config.properties";
    private final Properties values = new Properties();

    /**
     * Reads the settings file from the context's assets; a missing file leaves no keys.
     */
    public SDKParams(Context context) {
        try {
            InputStream in = context.getAssets().open(FILE);
            try {
                values.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("WTSDK", "settings not read: " + FILE, e);
        }
    }

    /**
     * Null for a key that is not set.
     */
    public String getString(String key) {
        return values.getProperty(key);
    }

    /**
     * 0 for a key that is not set; a value that is not a number throws NumberFormatException.
     */
    public int getInt(String key) {
        String value = values.getProperty(key);
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }
}
