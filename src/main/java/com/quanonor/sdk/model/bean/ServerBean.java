package com.quanonor.sdk.model.bean;

/**
 * A server opening (开服). begintime is in seconds since the epoch.
 */
public class ServerBean {

    public String servername;
    public String begintime;

    public String getBegintime() {
        return begintime;
    }
}
