/*
 * Copies a Rect's four edges into plain ints so the position can be serialized, and toRect builds
 * a new Rect from them each time it is called.
 */
package com.quanonor.sdk.model.bean;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * The float button's square, kept in BTSDKCache (Rect itself is not Serializable).
 */
public class BTFloatPositionBean implements Serializable {

    private static final long serialVersionUID = 7313425904466518170L;

    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * A null rect throws NullPointerException.
     */
    public BTFloatPositionBean(Rect rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }

    public Rect toRect() {
        return new Rect(left, top, right, bottom);
    }
}
