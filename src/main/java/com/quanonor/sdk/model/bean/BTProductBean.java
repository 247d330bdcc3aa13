/*
 * Describes one purchasable product from the init reply's product list, with every value kept as a
 * string, including the USD price. It is parcelled as an element of the typed list in
 * BTInitDataBean and is also Serializable.
 */
package com.quanonor.sdk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BTProductBean implements Parcelable, Serializable {
    private static final long serialVersionUID = -3318409559229853645L;

    /**
     * The fields are public and are also reachable through getters and setters; Gson fills them by
     * field name.
     */
    public String id;
    /**
     * Kept as text exactly as the reply gives it, so any arithmetic needs parsing first.
     */
    public String price_usd;
    public String product;
    public String sku;
    public String sku_id;

    public BTProductBean() {
    }

    public BTProductBean(String id, String price_usd, String product, String sku, String sku_id) {
        this.id = id;
        this.price_usd = price_usd;
        this.product = product;
        this.sku = sku;
        this.sku_id = sku_id;
    }

    /**
     * Reads the five strings in the same order that writeToParcel writes them.
     */
    protected BTProductBean(Parcel in) {
        this.id = in.readString();
        this.price_usd = in.readString();
        this.product = in.readString();
        this.sku = in.readString();
        this.sku_id = in.readString();
    }

    /**
     * Used by BTInitDataBean's createTypedArrayList to rebuild each element of the list.
     */
    public static final Creator<BTProductBean> CREATOR = new Creator<BTProductBean>() {
        @Override
        public BTProductBean createFromParcel(Parcel source) {
            return new BTProductBean(source);
        }

        @Override
        public BTProductBean[] newArray(int size) {
            return new BTProductBean[size];
        }
    };

    @Override
    public String toString() {
        return "BTProductBean{" +
                "id='" + id + '\'' +
                ", price_usd='" + price_usd + '\'' +
                ", product='" + product + '\'' +
                ", sku='" + sku + '\'' +
                ", sku_id='" + sku_id + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice_usd() {
        return price_usd;
    }

    public void setPrice_usd(String price_usd) {
        this.price_usd = price_usd;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing the order or number of fields here needs the same change in the Parcel
        // constructor, or every later value in a product list is read into the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.price_usd);
        dest.writeString(this.product);
        dest.writeString(this.sku);
        dest.writeString(this.sku_id);
    }


}
