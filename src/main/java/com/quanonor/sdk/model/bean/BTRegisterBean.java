/*
 * Maps the register/ reply; isOk requires state to be exactly "ok".
 */
package com.quanonor.sdk.model.bean;

/**
 * Reply of register/.
 */
public class BTRegisterBean {

    public String state;
    public String msg;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }
}
