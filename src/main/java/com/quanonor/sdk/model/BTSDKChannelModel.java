/*
 * Singleton that holds the channel id; getChannel returns "996" until a channel is set, and
 * resumeChannel reloads it from stored preferences under key str2, also falling back to "996".
 */
package com.quanonor.sdk.model;

import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.utils.BTSPUtils;

public class BTSDKChannelModel {

    private static final String DEFAULT_CHANNEL = "996";
    /**
     * A null value means the channel is unset, and getChannel maps it to the default.
     */
    private String channel = null ;


    private static final BTSDKChannelModel ourInstance = new BTSDKChannelModel();

    public static BTSDKChannelModel getInstance() {
        return ourInstance;
    }

    private BTSDKChannelModel() {
    }

    String getChannel() {
        return channel == null? DEFAULT_CHANNEL : channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    void resumeChannel() {
        channel = BTSPUtils.getString(BTSDKConstance.str2, DEFAULT_CHANNEL);
    }

}
