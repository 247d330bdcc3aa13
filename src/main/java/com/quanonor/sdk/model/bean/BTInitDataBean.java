/*
 * Carries the data section of the init reply: notice page, product list, game settings, integer
 * flags and a download URL. MjHttpManager stores it in BTSDKModel after a successful init and
 * reads page_data and gameinfo from it directly. Writing to and reading from a Parcel follow one
 * fixed sequence that mixes nested Parcelables, a typed list, strings and ints, so both sides must
 * change together.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class BTInitDataBean implements Parcelable, Serializable {

    private static final long serialVersionUID = -2306232606852740133L;

    public PageDataBean page_data;
    public String fb_url;
    /**
     * A null list survives parcelling, because createTypedArrayList returns null for what
     * writeTypedList wrote for a null list.
     */
    public ArrayList<BTProductBean> product_arr;
    public BTGameInfo gameinfo;
    /**
     * The int fields are 0 when the reply has no value for them or when the no-argument
     * constructor is used.
     */
    public int google_open;
    public String app_downurl;
    public int purchase_type;

    public BTInitDataBean() {
    }

    public BTInitDataBean(PageDataBean page_data, ArrayList<BTProductBean> product_arr, String fb_url, BTGameInfo gameinfo, int google_open, String app_downurl, int purchase_type) {
        this.page_data = page_data;
        this.product_arr = product_arr;
        this.fb_url = fb_url;
        this.gameinfo = gameinfo;
        this.google_open = google_open;
        this.app_downurl = app_downurl;
        this.purchase_type = purchase_type;
    }

    public int getPurchase_type() {
        return purchase_type;
    }

    public void setPurchase_type(int purchase_type) {
        this.purchase_type = purchase_type;
    }

    public PageDataBean getPage_data() {
        return page_data;
    }

    public void setPage_data(PageDataBean page_data) {
        this.page_data = page_data;
    }

    public ArrayList<BTProductBean> getProduct_arr() {
        return product_arr;
    }

    public void setProduct_arr(ArrayList<BTProductBean> product_arr) {
        this.product_arr = product_arr;
    }

    public String getFb_url() {
        return fb_url;
    }

    public void setFb_url(String fb_url) {
        this.fb_url = fb_url;
    }

    public BTGameInfo getGameinfo() {
        return gameinfo;
    }

    public void setGameinfo(BTGameInfo gameinfo) {
        this.gameinfo = gameinfo;
    }

    public int getGoogle_open() {
        return google_open;
    }

    public void setGoogle_open(int google_open) {
        this.google_open = google_open;
    }

    public String getApp_downurl() {
        return app_downurl;
    }

    public void setApp_downurl(String app_downurl) {
        this.app_downurl = app_downurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; the typed list is
        // rebuilt there with BTProductBean.CREATOR.
        dest.writeParcelable(this.page_data, flags);
        dest.writeTypedList(this.product_arr);
        dest.writeString(this.fb_url);
        dest.writeParcelable(this.gameinfo,flags);
        dest.writeInt(this.google_open);
        dest.writeString(this.app_downurl);
        dest.writeInt(this.purchase_type);

    }

    protected BTInitDataBean(Parcel in) {
        // Each nested bean is read with its own class loader, so the framework can locate its
        // CREATOR field.
        this.page_data = in.readParcelable(PageDataBean.class.getClassLoader());
        this.product_arr = in.createTypedArrayList(BTProductBean.CREATOR);
        this.fb_url = in.readString();
        this.gameinfo =in.readParcelable(BTGameInfo.class.getClassLoader());
        this.google_open = in.readInt();
        this.app_downurl = in.readString();
        this.purchase_type = in.readInt();
    }

    public static final Creator<BTInitDataBean> CREATOR = new Creator<BTInitDataBean>() {
        @Override
        public BTInitDataBean createFromParcel(Parcel source) {
            return new BTInitDataBean(source);
        }

        @Override
        public BTInitDataBean[] newArray(int size) {
            return new BTInitDataBean[size];
        }
    };
}
