package com.quanonor.sdk.model.bean;

/**
 * Reply of paydo_v2/: data.pay_status "1" or "2" delivered, "3" not yet, anything else refused.
 */
public class BTCheckOrderBean {

    public String state;
    public String msg;
    public DataBean data;

    public boolean isOk() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String pay_status;

        public String getPay_status() {
            return pay_status;
        }
    }
}
