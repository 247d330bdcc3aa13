package com.quanonor.sdk.model.bean;

/**
 * Reply of account_login/ and login_by_other_channel/: data is the main account.
 */
public class BTLoginBean {

    public String state;
    public String msg;
    public BTUserDHBean data;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }

    public BTUserDHBean getData() {
        return data;
    }
}
