// Stand-in for the U8 framework's settings: the keys of the app's assets file
// u8_developer_config.properties (the plug-ins to build and the channel's keys).
package com.u8.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SDKParams {
    public static final String FILE = "u8_developer_config.properties";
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
            Log.e("U8SDK", "settings not read: " + FILE, e);
        }
    }

    /**
     * Null for a key that is not set.
     */
    public String getString(String key) {
        return values.getProperty(key);
    }

    public void put(String key, String value) {
        values.setProperty(key, value);
    }
}
