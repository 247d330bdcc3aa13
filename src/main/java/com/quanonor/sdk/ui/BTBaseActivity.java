/*
 * Base for the SDK's activities. onCreate sets the layout id from setUI, looks up an optional
 * loading message and loading container, and then calls setAnything so subclasses wire their views
 * after the content exists. showLoading and hideLoading post their work through runOnUiThread, so
 * they can be called from any thread, and each skips a view the layout lacks.
 */
package com.quanonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanonor.sdk.R;

abstract class BTBaseActivity extends Activity {
    private TextView tvMsg;
    private LinearLayout llLoading;

    abstract int setUI();

    abstract void setAnything();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setUI());
        try {
            // A layout without these views leaves them null, and showLoading checks for that.
            tvMsg = findViewById(R.id.sdk_dlg_tv_load_dialog);
            llLoading = findViewById(R.id.sdkLayerLoadingContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after setContentView, so findViewById in subclasses can find the views of this
        // layout.
        setAnything();
    }

    public void showLoading(String msg) {
        runOnUiThread(() -> {
            if (tvMsg != null) {
                tvMsg.setText(msg);
            }
            if (llLoading != null) {
                llLoading.setVisibility(View.VISIBLE);
            }
        });

    }

    public void hideLoading() {
        runOnUiThread(() -> {
            if (llLoading != null) {
                llLoading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Returns the resource string, or "" when TextUtils reports it as empty or null.
     */
    private String getStr(int id) {
        String s = getResources().getString(id);
        if (TextUtils.isEmpty(s)) return "";
        return s;
    }
}
