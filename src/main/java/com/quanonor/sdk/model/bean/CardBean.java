package com.quanonor.sdk.model.bean;

/**
 * A gift card (礼包). cardcountall and cardcountget are the total and the number already taken.
 */
public class CardBean {

    public String cardid;
    public String cardname;
    public String cardcontent;
    public String cardcountall;
    public String cardcountget;

    public String getCardid() {
        return cardid;
    }

    public String getCardname() {
        return cardname;
    }

    public String getCardcontent() {
        return cardcontent;
    }

    public String getCardcountall() {
        return cardcountall;
    }

    public String getCardcountget() {
        return cardcountget;
    }
}
