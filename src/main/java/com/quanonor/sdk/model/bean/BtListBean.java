/*
 * Wraps a list response as a state, message and data triple; isOk decides success from state, and
 * getMsg gives a message that is never null.
 */
package com.quanonor.sdk.model.bean;

public class BtListBean {
    public String state;
    public String msg;
    public BTListDataBean data;

    public BtListBean() {
    }

    public BtListBean(String state, String msg, BTListDataBean data) {
        this.state = state;
        this.msg = msg;
        this.data = data;
    }


    public boolean isOk() {
        // Exact, case-sensitive match: null, "OK" or any other text all give false.
        return state != null && state.equals("ok");
    }

    @Override
    public String toString() {
        return "BtListBean{" +
                "state='" + state + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMsg() {
        // A null msg comes back as "" so callers can display it without a null check.
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public BTListDataBean getData() {
        return data;
    }

    public void setData(BTListDataBean data) {
        this.data = data;
    }

}
