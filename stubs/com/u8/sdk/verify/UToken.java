// Stand-in for the U8 framework's login token: the host's user id, the channel's user id (the
// plug-in's username) and the channel's token.
package com.u8.sdk.verify;

public class UToken {
    private final int userID;
    private final String sdkUserID;
    private final String token;

    public UToken(int userID, String sdkUserID, String token) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.token = token;
    }

    public int getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getToken() {
        return token;
    }
}
