/*
 * Holds per-game settings from the init reply and can be passed in a Parcel or through Java
 * serialization. The four string fields are written and read back in one fixed order that both
 * sides must keep. getAndsvscode_google and getZhuanshuchongzhifanli substitute defaults for empty
 * values, while the other getters return the fields as stored.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class BTGameInfo implements Parcelable, Serializable {

    /**
     * Fixed so that serialized copies stay readable across builds as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = -3686055803438886486L;

    public String andsvscode;
    public String andsvscode_google;
    public String fl_shenqingtianshu;
    public String zhuanshuchongzhifanli;

    public BTGameInfo(String andsvscode, String andsvscode_google, String fl_shenqingtianshu, String zhuanshuchongzhifanli) {
        this.andsvscode = andsvscode;
        this.andsvscode_google = andsvscode_google;
        this.fl_shenqingtianshu = fl_shenqingtianshu;
        this.zhuanshuchongzhifanli = zhuanshuchongzhifanli;
    }

    public String getZhuanshuchongzhifanli() {
        // Returns an empty string instead of null, so callers can use the value without a null
        // check.
        return TextUtils.isEmpty(zhuanshuchongzhifanli) ? "" : zhuanshuchongzhifanli;
    }

    public void setZhuanshuchongzhifanli(String zhuanshuchongzhifanli) {
        this.zhuanshuchongzhifanli = zhuanshuchongzhifanli;
    }

    @Override
    public String toString() {
        // zhuanshuchongzhifanli is not included in this text.
        return "BTGameInfo{" +
                "andsvscode='" + andsvscode + '\'' +
                ", andsvscode_google='" + andsvscode_google + '\'' +
                ", fl_shenqingtianshu='" + fl_shenqingtianshu + '\'' +
                '}';
    }

    public BTGameInfo(String andsvscode, String andsvscode_google, String fl_shenqingtianshu) {
        this.andsvscode = andsvscode;
        this.andsvscode_google = andsvscode_google;
        this.fl_shenqingtianshu = fl_shenqingtianshu;
    }

    public String getFl_shenqingtianshu() {
        return fl_shenqingtianshu;
    }

    public void setFl_shenqingtianshu(String fl_shenqingtianshu) {
        this.fl_shenqingtianshu = fl_shenqingtianshu;
    }

    public BTGameInfo(String andsvscode, String andsvscode_google) {
        this.andsvscode = andsvscode;
        this.andsvscode_google = andsvscode_google;
    }

    public String getAndsvscode_google() {
        // Null or empty becomes "0", which MjHttpManager parses as version 0, so no update prompt
        // follows.
        if (TextUtils.isEmpty(andsvscode_google)) {
            return "0";
        }
        return andsvscode_google;
    }

    public void setAndsvscode_google(String andsvscode_google) {
        this.andsvscode_google = andsvscode_google;
    }

    public BTGameInfo() {
    }

    public BTGameInfo(String andsvscode) {
        this.andsvscode = andsvscode;
    }

    public String getAndsvscode() {
        return andsvscode;
    }

    public void setAndsvscode(String andsvscode) {
        this.andsvscode = andsvscode;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the Parcel constructor below; a new field has to go in the
        // same position in both places.
        dest.writeString(this.andsvscode);
        dest.writeString(this.andsvscode_google);
        dest.writeString(this.fl_shenqingtianshu);
        dest.writeString(this.zhuanshuchongzhifanli);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; strings written as null come back as
     * null.
     */
    protected BTGameInfo(Parcel in) {
        this.andsvscode = in.readString();
        this.andsvscode_google = in.readString();
        this.fl_shenqingtianshu = in.readString();
        this.zhuanshuchongzhifanli = in.readString();
    }

    public static final Creator<BTGameInfo> CREATOR = new Creator<BTGameInfo>() {
        @Override
        public BTGameInfo createFromParcel(Parcel source) {
            return new BTGameInfo(source);
        }

        @Override
        public BTGameInfo[] newArray(int size) {
            return new BTGameInfo[size];
        }
    };
}
