/*
 * Picks the API base URL by walking BTSDKConstance.URLS in order and taking the first domain whose
 * host name resolves through DNS. Each lookup runs as a background task through BTSDKThreadUtils;
 * its success callback writes BTSDKConstance.HTTP_URL, while a failed lookup or a failed task
 * starts the lookup for the next index, so the domains are tried one at a time. isAvailable
 * reports whether there is an active network and it is available.
 */
package com.quanonor.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.quanonor.sdk.constant.BTSDKConstance;

import java.net.InetAddress;

/**
 * 网络相关工具
 */

public class BTSDKNetWorkUtils {
    public static void poolDomains(int index) {
        // The chain stops once index reaches the array length; if no domain resolves, HTTP_URL
        // keeps whatever value it had.
        if (index < BTSDKConstance.URLS.length) {
            analyzeDomains(BTSDKConstance.URLS[index], index);
        }
    }

    private static void analyzeDomains(String domain, int index) {
        try {
            final String[] ipAddress = {""};
            String host = domain;
            if (domain.contains("://")) {
                host = domain.split("://")[1];
            }
            String finalHost = host;
            BTSDKThreadUtils.executeByFixed(1, new BTSDKThreadUtils.Task<Boolean>() {
                private static final String TAG = "BT_NETWORK";

                @Nullable
                @Override
                public Boolean doInBackground() {
                    // Success means only that getByName did not throw; the resolved address is
                    // stored but the task result is just true or false.
                    try {
                        InetAddress address = InetAddress.getByName(finalHost);
                        ipAddress[0] = "";
                        if (address != null) {
                            ipAddress[0] = address.getHostAddress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                public void onSuccess(@Nullable Boolean result) {
                    if (result != null && result) {
                        // The stored URL is the full domain, scheme included, followed by the API
                        // path.
                        BTSDKConstance.HTTP_URL = domain + BTSDKConstance.API;
                        BTLogUtils.log(TAG,"DNS PARSING OK;\nUSING : " + BTSDKConstance.HTTP_URL);
                    } else {
                        poolDomains(index + 1);
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFail(Throwable t) {
                    poolDomains(index + 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 监测可用网络
     * @param context
     * @return
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network gives null, which counts as unavailable.
        return info != null && info.isAvailable();
    }
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
