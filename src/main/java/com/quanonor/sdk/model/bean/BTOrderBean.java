package com.quanonor.sdk.model.bean;

/**
 * Reply of pay_v2/: data.out_trade_no is the platform order number.
 */
public class BTOrderBean {

    public String state;
    public String msg;
    public DataBean data;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String out_trade_no;
    }
}
