/*
 * Top-level init reply that MjHttpManager parses with Gson, holding a state string, a message and
 * the data payload, with the payload nested when parcelled.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BTInitBean implements Parcelable {

    public String state;
    public String msg;
    public BTInitDataBean data;

    public BTInitBean() {
    }

    public BTInitBean(String state, String msg, BTInitDataBean data) {
        this.state = state;
        this.msg = msg;
        this.data = data;
    }

    protected BTInitBean(Parcel in) {
        this.state = in.readString();
        this.msg = in.readString();
        // The class loader of BTInitDataBean lets the framework find its CREATOR; a null payload
        // written by writeParcelable reads back as null.
        this.data = in.readParcelable(BTInitDataBean.class.getClassLoader());
    }

    public static final Creator<BTInitBean> CREATOR = new Creator<BTInitBean>() {
        @Override
        public BTInitBean createFromParcel(Parcel source) {
            return new BTInitBean(source);
        }

        @Override
        public BTInitBean[] newArray(int size) {
            return new BTInitBean[size];
        }
    };

    @Override
    public String toString() {
        return "BTInitBean{" +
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
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public BTInitDataBean getData() {
        return data;
    }

    public void setData(BTInitDataBean data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.state);
        dest.writeString(this.msg);
        dest.writeParcelable(this.data, flags);
    }

    public boolean isOk() {
        // Only the exact lowercase string ok counts as success; null or any other state counts as
        // failure.
        return "ok".equals(state);
    }


}
