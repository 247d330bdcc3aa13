/*
 * Maps the getcard/ reply. isOk is true only when state is exactly "ok"; a null state gives false
 * instead of throwing.
 */
package com.quanonor.sdk.model.bean;

/**
 * Reply of getcard/: data.card is the gift code.
 */
public class BTCardBean {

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
        public String card;

        public String getCard() {
            return card;
        }
    }
}
