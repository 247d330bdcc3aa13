/*
 * Holds one billing order: the int fields id, state, bind, consume and sync, a creation time,
 * local and Google order ids, the SKU, and the purchase time, token, signature and raw JSON.
 * setPurchase copies a Purchase's values into the g-prefixed fields and sku. getPurchase rebuilds
 * a Purchase from the stored JSON and signature, and toString renders every field as one JSON-like
 * object.
 */
package com.quanonor.sdk.model.database;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * @Description: 订单实体类json
 */
public class BTSDKMiJuOrder {

    int id;
    int state;
    int bind;
    /**
     * createTime and gTime are longs; setPurchase fills gTime from the purchase time.
     */
    long createTime;
    String pOrder;
    String sku;
    String gOrder;
    long gTime;
    String gToken;
    String gSignature;
    String gJson;
    int consume;
    int sync;

    /**
     * The arguments take gSignature before gToken, the reverse of the field order; swapping them
     * at a call site stores the token as the signature.
     */
    public BTSDKMiJuOrder(int id, int state, int bind, long createTime, String pOrder, String sku, String gOrder, long gTime, String gSignature, String gToken, String gJson, int consume, int sync) {
        this.id = id;
        this.state = state;
        this.bind = bind;
        this.createTime = createTime;
        this.pOrder = pOrder;
        this.sku = sku;
        this.gOrder = gOrder;
        this.gTime = gTime;
        this.gSignature = gSignature;
        this.gToken = gToken;
        this.gJson = gJson;
        this.consume = consume;
        this.sync = sync;
    }

    public BTSDKMiJuOrder() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getpOrder() {
        return pOrder;
    }

    public void setpOrder(String pOrder) {
        this.pOrder = pOrder;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getgOrder() {
        return gOrder;
    }

    public void setgOrder(String gOrder) {
        this.gOrder = gOrder;
    }

    public long getgTime() {
        return gTime;
    }

    public void setgTime(long gTime) {
        this.gTime = gTime;
    }

    public String getgSignature() {
        return gSignature;
    }

    public void setgSignature(String gSignature) {
        this.gSignature = gSignature;
    }

    public String getgToken() {
        return gToken;
    }

    public void setgToken(String gToken) {
        this.gToken = gToken;
    }

    public String getgJson() {
        return gJson;
    }

    public void setgJson(String gJson) {
        this.gJson = gJson;
    }

    public int getConsume() {
        return consume;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    @Override
    public String toString() {
        // Numbers and string fields are wrapped in quotes, so a null string field prints as "null"
        // in quotes. gJson is inserted without quotes, so the stored purchase JSON nests as an
        // object, and a null gJson becomes a bare null.
        return "{\"id\" : \"" + this.id +
                "\",\"state\" : \"" + this.state +
                "\",\"bind\" : \"" + this.bind +
                "\",\"createTime\" : \"" + this.createTime +
                "\",\"pOrder\" : \"" + (this.pOrder == null ? null : this.pOrder) +
                "\",\"sku\" : \"" + (this.sku == null ? null : this.sku) +
                "\",\"gOrder\" : \"" + (this.gOrder == null ? null : this.gOrder) +
                "\",\"gTime\" : \"" + this.gTime +
                "\",\"gSignature\" : \"" + (this.gSignature == null ? null : this.gSignature) +
                "\",\"gToken\" : \"" + (this.gToken == null ? null : this.gToken) +
                "\",\"gJson\" : " + (this.gJson != null ? this.gJson : null) +
                ",\"consume\" : \"" + this.consume +
                "\",\"sync\" : \"" + this.sync + "\"}";
    }

    /**
     *  设置订单信息
     * @param gp
     */
    public void setPurchase(Purchase gp) {
        // Overwrites only the purchase-derived fields; id, state, bind, createTime, pOrder,
        // consume and sync keep their values.
        this.gOrder = gp.getOrderId();
        this.gJson = gp.getOriginalJson();
        this.gTime = gp.getPurchaseTime();
        this.gToken = gp.getPurchaseToken();
        this.gSignature = gp.getSignature();
        this.sku = gp.getSku();
    }

    /**
     *  获取订单信息
     * @return
     */
    public Purchase getPurchase() {
        Purchase p = null;
        try {
            // The Purchase is parsed from gJson and paired with gSignature, so it reflects
            // whatever setPurchase or the constructor last stored.
            p = new Purchase(getgJson(), getgSignature());
        } catch (JSONException e) {
            // Malformed JSON is printed and the method returns null, so callers must handle a null
            // Purchase.
            e.printStackTrace();
        }
        return p;
    }

}
