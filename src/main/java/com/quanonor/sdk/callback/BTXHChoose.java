package com.quanonor.sdk.callback;

import com.quanonor.sdk.model.bean.BTUserXHListBean;

/**
 * A sub-account (小号) picked from the list.
 */
public interface BTXHChoose {
    void onXhChoose(BTUserXHListBean bean);
}
