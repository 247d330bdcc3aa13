package com.ly.integrate.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
    /** The app's manifest meta-data naming its sub-channel. */
    public static final String META_CHANNEL = "LY_CHANNEL";

    /**
     * The sub-channel from the manifest meta-data, "" when the app names none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(META_CHANNEL) != null) {
                return String.valueOf(ai.metaData.get(META_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("package not found: " + context.getPackageName());
        }
        return "";
    }
}
