package com.ly.integrate.bean;

import android.content.Context;

import com.ly.integrate.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The LY settings (logKey, logUrl, advChannel, sdkVersion), read from the app's assets file
 * ly_config.properties.
 */
public class SDKConfigData {
    public static final String FILE = "ly_config.properties";
    private final Properties values = new Properties();

    /**
     * A missing file leaves no keys.
     */
    public SDKConfigData(Context context) {
        try {
            InputStream in = context.getAssets().open(FILE);
            try {
                values.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.e("settings not read: " + FILE);
        }
    }

    /**
     * Null for a key that is not set.
     */
    public String getValue(String key) {
        return values.getProperty(key);
    }

    public void setValue(String key, String value) {
        values.setProperty(key, value);
    }
}
