/*
 * Carries the notice page both as a Parcelable, for Intents and Bundles, and as a Serializable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order (title,
 * content, jump flag, url), because a Parcel is read back by position. jump_type is written as one
 * byte, 1 or 0, and any non-zero byte reads back as true.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The notice page of the init/ reply. jump_type (a JSON boolean) asks for a link button to
 * jump_url.
 */
public class PageDataBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 2930615846278157013L;

    public String title;
    public String content;
    public boolean jump_type;
    public String jump_url;

    public PageDataBean() {
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isJump_type() {
        return jump_type;
    }

    public String getJump_url() {
        return jump_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeByte(this.jump_type ? (byte) 1 : (byte) 0);
        dest.writeString(this.jump_url);
    }

    /**
     * Only CREATOR and subclasses use this constructor; it reads exactly what writeToParcel wrote,
     * in the same order.
     */
    protected PageDataBean(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.jump_type = in.readByte() != 0;
        this.jump_url = in.readString();
    }

    /**
     * Android looks up this static field to rebuild objects from a Parcel; newArray only allocates
     * an array of nulls.
     */
    public static final Creator<PageDataBean> CREATOR = new Creator<PageDataBean>() {
        @Override
        public PageDataBean createFromParcel(Parcel source) {
            return new PageDataBean(source);
        }

        @Override
        public PageDataBean[] newArray(int size) {
            return new PageDataBean[size];
        }
    };
}
