/*
 * Shows a notice built from the page_data of the SDK's init data, with its title, its content and
 * a close control that finishes the activity. When the content is empty, the activity finishes at
 * once. A link button appears only when jump_type is set and a jump URL is present, and tapping it
 * opens that URL through an ACTION_VIEW intent.
 */
package com.quanonor.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.BTInitDataBean;
import com.quanonor.sdk.model.bean.PageDataBean;

public class BTNoticeActivity extends BTBaseActivity {

    @Override
    int setUI() {
        return R.layout.bt_activity_browser;
    }

    @Override
    void setAnything() {
        Button btnLink = findViewById(R.id.btnSdkLink);
        TextView tvContent = findViewById(R.id.sdkTextNotice);
        TextView tvTitle = findViewById(R.id.sdkTvTitleBrowser);
        TextView tvClose = findViewById(R.id.sdkTvCancelBrowser);
        tvClose.setOnClickListener(view -> BTNoticeActivity.this.finish());
        BTInitDataBean bean = BTSDKModel.getInstance().getInitDataBean();
        // getInitDataBean and getPage_data are used without null checks, so both must be present
        // before this activity starts.
        PageDataBean page_data = bean.getPage_data();
        String title = page_data.getTitle();
        tvTitle.setText(title);
        // The title is already set at this point, but empty content still closes the screen.
        if (!TextUtils.isEmpty(page_data.getContent())) {
            tvContent.setText(page_data.getContent());
            if (page_data.isJump_type() && !TextUtils.isEmpty(page_data.getJump_url())) {
                btnLink.setVisibility(View.VISIBLE);
                // The URL is read from page_data and parsed on every click, not when the screen
                // opens.
                btnLink.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(page_data.getJump_url());
                    intent.setData(content_url);
                    startActivity(intent);
                });
            } else {
                // Hidden when jumping is off or the URL is empty, so a stale button from the
                // layout never shows.
                btnLink.setVisibility(View.GONE);
            }
        } else {
            finish();
        }
    }
}
