/*
 * Holds the current sub-account's name, token and uid as a Serializable record. The constructor
 * sets all three public fields, and the getters read them.
 */
package com.quanonor.sdk.model.bean;

import java.io.Serializable;

/**
 * The sub-account (小号) the game is logged in with, kept in BTSDKCache.
 */
public class BTUserXHBean implements Serializable {

    /**
     * The fixed id lets a cached copy read back after the class is recompiled, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -1879264075231140833L;

    public String username;
    public String token;
    public String uid;

    public BTUserXHBean(String username, String token, String uid) {
        this.username = username;
        this.token = token;
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
