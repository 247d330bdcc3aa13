package com.quanonor.sdk.model.database;

/**
 * One row of the loss table: a Google Play purchase with the account it was made under.
 */
public class BTSDKLossOrderBean {

    public int id;
    public String username;
    public String signature;
    public String json;

    public BTSDKLossOrderBean(int id, String username, String signature, String json) {
        this.id = id;
        this.username = username;
        this.signature = signature;
        this.json = json;
    }
}
