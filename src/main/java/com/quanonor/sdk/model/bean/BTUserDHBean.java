/*
 * Holds one logged-in account's name, token, uid, bound flag, registration time, tgid and
 * pwd_auto, and passes it between components either as a Parcelable or through Java serialization.
 * The protected Parcel constructor and writeToParcel must handle the seven fields in the same
 * order, and CREATOR is what the platform calls to rebuild an instance from a parcel.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BTUserDHBean implements Parcelable, Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 6933116180689704377L;
    /**
     * 游戏账号
     */
    public String username;
    /**
     * 用户登录凭证token
     */
    public String token;
    /**
     * uid
     */
    public String uid;
    /**
     * 此账号是否已绑定
     */
    public boolean isBound;
    /**
     * 注册账号时间
     */
    public String regtime;
    /**
     * 渠道id
     */
    public String tgid;
    /**
     * 用户登录密码
     */
    public String pwd_auto;

    public BTUserDHBean(String username, String token, String uid, boolean isBound, String regtime, String tgid, String pwd_auto) {
        this.username = username;
        this.token = token;
        this.uid = uid;
        this.isBound = isBound;
        this.regtime = regtime;
        this.tgid = tgid;
        this.pwd_auto = pwd_auto;
    }

    public BTUserDHBean() {
    }

    /**
     * Leaves pwd_auto null, so a parcel written from such an instance carries a null string in its
     * last slot.
     */
    public BTUserDHBean(String username, String token, String uid, boolean isBound, String regtime, String tgid) {
        this.username = username;
        this.token = token;
        this.uid = uid;
        this.isBound = isBound;
        this.regtime = regtime;
        this.tgid = tgid;
    }

    public String getPwd_auto() {
        return pwd_auto;
    }

    public void setPwd_auto(String pwd_auto) {
        this.pwd_auto = pwd_auto;
    }

    @Override
    public String toString() {
        // pwd_auto is not part of this text, so logging the bean does not print it.
        return "BTUserDHBean{" +
                "username='" + username + '\'' +
                ", token='" + token + '\'' +
                ", uid='" + uid + '\'' +
                ", isBound=" + isBound +
                ", regtime='" + regtime + '\'' +
                ", tgid='" + tgid + '\'' +
                '}';
    }

    public boolean isBound() {
        return isBound;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    public String getTgid() {
        return tgid;
    }

    public void setTgid(String tgid) {
        this.tgid = tgid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * without the other shifts every later value into the wrong field.
     */
    protected BTUserDHBean(Parcel in) {
        this.username = in.readString();
        this.token = in.readString();
        this.uid = in.readString();
        // The boolean travels as one byte: any non-zero byte reads back as true, matching the 1 or
        // 0 written in writeToParcel.
        this.isBound = in.readByte() != 0;
        this.regtime = in.readString();
        this.tgid = in.readString();
        this.pwd_auto = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.token);
        dest.writeString(this.uid);
        dest.writeByte(this.isBound ? (byte) 1 : (byte) 0);
        dest.writeString(this.regtime);
        dest.writeString(this.tgid);
        dest.writeString(this.pwd_auto);
    }

    /**
     * The platform uses this factory to unparcel single beans through the Parcel constructor and
     * to size arrays of them.
     */
    public static final Creator<BTUserDHBean> CREATOR = new Creator<BTUserDHBean>() {
        @Override
        public BTUserDHBean createFromParcel(Parcel source) {
            return new BTUserDHBean(source);
        }

        @Override
        public BTUserDHBean[] newArray(int size) {
            return new BTUserDHBean[size];
        }
    };

}
