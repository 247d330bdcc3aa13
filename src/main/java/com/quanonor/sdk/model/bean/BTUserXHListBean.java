/*
 * Describes one sub-account tied to a parent uid: the game it is bound to, its last login and
 * registration times, tgid, uid, account name and display name. Instances are filled through the
 * constructors or setters. They are passed between components either by Java serialization or as a
 * Parcelable, where the Parcel constructor and writeToParcel share one fixed field order and
 * CREATOR rebuilds instances.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BTUserXHListBean implements Parcelable, Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 6604447208145183367L;
    /**
     * 小号绑定的游戏id
     */
    public String bound_gameid;
    /**
     * 小号上次登录时间
     */
    public String lastlogintime;
    /**
     * 小号对应的父账号uid
     */
    public String parent_uid;
    /**
     * 小号注册时间
     */
    public String regtime;
    /**
     * 小号对应的tgid
     */
    public String tgid;
    /**
     * 小号对应的uid
     */
    public String uid;
    /**
     * 小号账号名
     */
    public String username;
    /**
     * 小号显示名
     */
    public String xh_showname;

    /**
     * Empty bean for callers that fill it through setters or direct field access; every field
     * starts null.
     */
    public BTUserXHListBean() {
    }

    /**
     * Seven-argument form without uid; uid stays null until setUid is called or the field is
     * assigned.
     */
    public BTUserXHListBean(String bound_gameid, String lastlogintime, String parent_uid, String regtime, String tgid, String username, String xh_showname) {
        this.bound_gameid = bound_gameid;
        this.lastlogintime = lastlogintime;
        this.parent_uid = parent_uid;
        this.regtime = regtime;
        this.tgid = tgid;
        this.username = username;
        this.xh_showname = xh_showname;
    }

    /**
     * uid is the last argument here but the sixth value in the parcel layout, so argument order
     * and parcel order are not interchangeable.
     */
    public BTUserXHListBean(String bound_gameid, String lastlogintime, String parent_uid, String regtime, String tgid, String username, String xh_showname, String uid) {
        this.bound_gameid = bound_gameid;
        this.lastlogintime = lastlogintime;
        this.parent_uid = parent_uid;
        this.regtime = regtime;
        this.tgid = tgid;
        this.uid = uid;
        this.username = username;
        this.xh_showname = xh_showname;
    }

    @Override
    public String toString() {
        return "BTUserXHListBean{" +
                "bound_gameid='" + bound_gameid + '\'' +
                ", lastlogintime='" + lastlogintime + '\'' +
                ", parent_uid='" + parent_uid + '\'' +
                ", regtime='" + regtime + '\'' +
                ", tgid='" + tgid + '\'' +
                ", username='" + username + '\'' +
                ", xh_showname='" + xh_showname + '\'' +
                '}';
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBound_gameid() {
        return bound_gameid;
    }

    public void setBound_gameid(String bound_gameid) {
        this.bound_gameid = bound_gameid;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public String getParent_uid() {
        return parent_uid;
    }

    public void setParent_uid(String parent_uid) {
        this.parent_uid = parent_uid;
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

    public String getXh_showname() {
        return xh_showname;
    }

    public void setXh_showname(String xh_showname) {
        this.xh_showname = xh_showname;
    }

    /**
     * Order must mirror writeToParcel: bound_gameid, lastlogintime, parent_uid, regtime, tgid,
     * uid, username, xh_showname; a string that was null when written reads back as null.
     */
    protected BTUserXHListBean(Parcel in) {
        this.bound_gameid = in.readString();
        this.lastlogintime = in.readString();
        this.parent_uid = in.readString();
        this.regtime = in.readString();
        this.tgid = in.readString();
        this.uid = in.readString();
        this.username = in.readString();
        this.xh_showname = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all eight strings in the fixed order the Parcel constructor reads; a new field
        // has to be added to both methods at the same position.
        dest.writeString(this.bound_gameid);
        dest.writeString(this.lastlogintime);
        dest.writeString(this.parent_uid);
        dest.writeString(this.regtime);
        dest.writeString(this.tgid);
        dest.writeString(this.uid);
        dest.writeString(this.username);
        dest.writeString(this.xh_showname);
    }

    /**
     * The platform uses this factory to unparcel single beans through the Parcel constructor and
     * to size arrays of them.
     */
    public static final Creator<BTUserXHListBean> CREATOR = new Creator<BTUserXHListBean>() {
        @Override
        public BTUserXHListBean createFromParcel(Parcel source) {
            return new BTUserXHListBean(source);
        }

        @Override
        public BTUserXHListBean[] newArray(int size) {
            return new BTUserXHListBean[size];
        }
    };
}
