package com.quanonor.sdk.model.bean;

/**
 * Reply of creat_xh/: data is the new sub-account.
 */
public class BTCreateXHBean {

    public String state;
    public String msg;
    public BTUserXHListBean data;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }

    public BTUserXHListBean getData() {
        return data;
    }
}
