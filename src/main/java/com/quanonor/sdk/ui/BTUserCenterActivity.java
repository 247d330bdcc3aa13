/*
 * Builds the user-center screen from data held in BTSDKModel: it shows or hides rows for the
 * account names, the Facebook link, the notice, gift cards, the server list, recharge recovery and
 * app install, and wires each row to copy text, open a dialog or start another screen. setUI
 * supplies the layout and setAnything does all the binding, so every view lookup and listener
 * lives there. Two toggle flags track whether the lost-order panel and the saved-password panel
 * are expanded. Copies go to the clipboard through a task posted to BTSDKMainHandler and end with
 * a toast, and leaving the screen calls ignoreResume on BTSDKApi before the normal teardown.
 */
package com.quanonor.sdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.BTSDKDlgModel;
import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.BTSdkAppModel;
import com.quanonor.sdk.model.bean.PageDataBean;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.List;

/**
 * 用户中心
 */

public class BTUserCenterActivity extends BTBaseActivity {
    //订单问题是否显示
    private boolean isOrderShow = false;
    //密码是否显示
    private boolean isPwdShow = false;
    //FACEBOOK 地址
    private String fbUrl;
    /**
     * Returns the layout resource this screen is built from.
     */
    @Override
    int setUI() {
        return R.layout.bt_activity_user_center;
    }

    @Override
    void setAnything() {
        // Starts an order check on BTSDKApi as soon as setup begins, before any view is bound.
        BTSDKApi.getInstance().checkOrders();
        LinearLayout llOrder = findViewById(R.id.gp_sdk_ll_order);
        // The lost-order panel starts collapsed to match isOrderShow, which starts false; each tap
        // on the order question flips the flag and the panel together.
        llOrder.setVisibility(View.GONE);
        findViewById(R.id.gp_sdk_tv_order_question).setOnClickListener(v -> {
            isOrderShow = !isOrderShow;
            llOrder.setVisibility(isOrderShow ? View.VISIBLE : View.GONE);
        });
        EditText et = findViewById(R.id.sdkEtGoogleOrder);
        findViewById(R.id.gp_sdk_tv_copy_order).setOnClickListener(v -> {
            Editable text = et.getText();
            // Passes whatever is typed in the order field, without checking it here, to
            // BTSDKPayModel.commitLoseOrder along with this activity and a true flag.
            BTSDKPayModel.getInstance().commitLoseOrder(BTUserCenterActivity.this, text.toString(), true);
        });
        TableRow trFb = findViewById(R.id.sdkTrFacebook);
        TextView sdkTvButtonFBGame = findViewById(R.id.sdkTvButtonFBGame);
        sdkTvButtonFBGame.setOnClickListener(view -> launchFB());
        // fbUrl is kept in a field because launchFB reads it later; an empty or null value hides
        // the Facebook row, any other value shows it.
        fbUrl = BTSDKModel.getInstance().getInitDataBean().getFb_url();
        //是否显示facebook点赞
        if (TextUtils.isEmpty(fbUrl)) {
            trFb.setVisibility(View.GONE);
        } else {
            trFb.setVisibility(View.VISIBLE);
        }
        TextView tvClose = findViewById(R.id.btg_gp_btn_cancel);
        tvClose.setOnClickListener(view -> finish());
        TextView tvUsername = findViewById(R.id.gp_sdk_tv_username);
        // setFlags replaces every paint flag with the underline flag alone, so flags set on the
        // paint before this are cleared rather than kept.
        tvUsername.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView tvUsernameXh = findViewById(R.id.gp_sdk_tv_username_xh);
        tvUsernameXh.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TableRow trUsername = findViewById(R.id.btTrUsername);
        TableRow trUsernameXh = findViewById(R.id.btTrUsernameXH);
        // The main account name; besides filling its own row it also forms the cache key for the
        // saved password further down.
        String username = BTSDKModel.getInstance().getBTDHInfo().getUsername();
        if (TextUtils.isEmpty(username)) {
            trUsername.setVisibility(View.GONE);
        } else {
            trUsername.setVisibility(View.VISIBLE);
            tvUsername.setText(username);
            // The lambda captures this local, so a tap copies the name as read during setup even
            // if the model changes afterwards.
            tvUsername.setOnClickListener(v -> copy(username));
        }
        String xh = BTSDKModel.getInstance().getBtXHBean().getUsername();
        if (TextUtils.isEmpty(xh)) {
            trUsernameXh.setVisibility(View.GONE);
        } else {
            trUsernameXh.setVisibility(View.VISIBLE);
            tvUsernameXh.setText(xh);
            tvUsernameXh.setOnClickListener(v -> copy(xh));
        }
        TextView tvTips = findViewById(R.id.gp_sdk_tv_notice);
        // When page data is null the notice view keeps the visibility set in the layout and gets
        // no click listener.
        PageDataBean pd = BTSDKModel.getInstance().getInitDataBean().getPage_data();
        if (pd != null) {
            if (TextUtils.isEmpty(pd.getContent())) {
                tvTips.setVisibility(View.GONE);
            } else {
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setOnClickListener(view -> startActivity(new Intent(BTUserCenterActivity.this, BTNoticeActivity.class)));
            }
        }
        // Logs the float-game event each time this setup runs.
        BTSDKEventModel.getInstance().logFloatGameEvent();
        //礼品卡
        TableRow trCard = findViewById(R.id.sdkTrMyGift);
        View vCard = findViewById(R.id.sdkVMyGift);
        trCard.setOnClickListener(v -> {
            BTSDKDlgModel.getInstance().showCardDlg(BTUserCenterActivity.this);
        });
        //开服表
        TableRow trServer = findViewById(R.id.sdkTrServer);
        View vServer = findViewById(R.id.sdkVServer);
        trServer.setOnClickListener(v -> {
            BTSDKDlgModel.getInstance().showServerDlg(BTUserCenterActivity.this);
        });
        //找回充值
        TableRow trRecharge = findViewById(R.id.sdkTrRechargeBack);
        View vRecharge = findViewById(R.id.sdkVRechargeBack);
        trRecharge.setOnClickListener(v -> {
            BTSDKDlgModel.getInstance().showRechargeDlg(BTUserCenterActivity.this);
        });
        // Each optional row has a companion view that is shown or hidden together with it, decided
        // by a flag read from BTSDKModel.
        if (BTSDKModel.getInstance().isHasCard()) {
            trCard.setVisibility(View.VISIBLE);
            vCard.setVisibility(View.VISIBLE);
        } else {
            trCard.setVisibility(View.GONE);
            vCard.setVisibility(View.GONE);
        }
        if (BTSDKModel.getInstance().isHasServer()) {
            trServer.setVisibility(View.VISIBLE);
            vServer.setVisibility(View.VISIBLE);
        } else {
            trServer.setVisibility(View.GONE);
            vServer.setVisibility(View.GONE);
        }
         RelativeLayout rlApp = findViewById(R.id.sdkRlApp);
        // A single isOpen flag controls the recharge-recovery row, its companion view and the
        // app-install block; the install button only gets a listener when they are shown.
        boolean isOpen = BTSDKModel.getInstance().isOpen();
        if (isOpen) {
            trRecharge.setVisibility(View.VISIBLE);
            vRecharge.setVisibility(View.VISIBLE);
            rlApp.setVisibility(View.VISIBLE);
            Button btnInstall = findViewById(R.id.sdkBtnInstall);
            btnInstall.setOnClickListener(v -> {
                BTSdkAppModel.getInstance().downloadApp();
            });
        } else {
            trRecharge.setVisibility(View.GONE);
            vRecharge.setVisibility(View.GONE);
            rlApp.setVisibility(View.GONE);
        }
        TextView tvCatPwd = findViewById(R.id.gp_sdk_tv_copy_password);
        LinearLayout llPwd = findViewById(R.id.gp_sdk_ll_password);
        TextView tvPwd = findViewById(R.id.gp_sdk_tv_pwd);
        Button btnCopyPwd = findViewById(R.id.gp_sdk_tv_copy_pwd);
        // The password panel always starts collapsed, matching isPwdShow starting false.
        llPwd.setVisibility(View.GONE);
        // The saved password is looked up only after a third-party SDK login, from the BTSDKCache
        // entry keyed by "auto_password_" plus the account name; with no stored value the reveal
        // link is hidden and the panel can never be opened.
        if (BTSDKModel.getInstance().isThirdSDKLogined()) {
            String pwd = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsString("auto_password_" + username);
            if (TextUtils.isEmpty(pwd)) {
                tvCatPwd.setVisibility(View.GONE);
            } else {
                tvCatPwd.setVisibility(View.VISIBLE);
                tvCatPwd.setOnClickListener(v -> {
                    isPwdShow = !isPwdShow;
                    llPwd.setVisibility(isPwdShow ? View.VISIBLE : View.GONE);
                });
                // The text shown and the text copied are the same value read once here.
                tvPwd.setText(pwd);
                btnCopyPwd.setOnClickListener(v -> {
                    copyPwd(pwd);
                });
            }
        } else {
            tvCatPwd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // ignoreResume is called before the base class teardown runs.
        BTSDKApi.getInstance().ignoreResume();
        super.onDestroy();
    }

    /**
     * 复制订单号
     *
     * @param order
     */
    private void copyOrder(String order) {
        if (!TextUtils.isEmpty(order) && order.length() > 10) {
            ClipboardManager mClipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("订单信息:", order);
            mClipboard.setPrimaryClip(clip);
            ToastUtils.showCenter(BTUserCenterActivity.this, getString(R.string.sdk_user_center_copy_order_ok));
        } else {
            ToastUtils.showCenter(BTUserCenterActivity.this, getString(R.string.sdk_user_center_copy_order_err));
        }
    }

    /**
     * 打开FACEBOOK
     */
    private void launchFB() {
        // The fan event is logged first, whichever of the two links ends up being opened.
        BTSDKEventModel.getInstance().logFacebookFans();
        String urlFb = "fb://facewebmodal/f?href=" + fbUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlFb));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.size() == 0) {
            intent.setData(Uri.parse(fbUrl));
        }
        startActivity(intent);
    }

    private void copy(String s) {
        // Null or empty input returns before posting, so there is no empty clip and no toast.
        if (TextUtils.isEmpty(s)) return;
        // The clipboard write and the toast run in a task posted to BTSDKMainHandler, not inline
        // in the click.
        BTSDKMainHandler.getInstance().post(() -> {
            ClipboardManager mClipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("用户名:", s);
            mClipboard.setPrimaryClip(clip);
            ToastUtils.showCenter(BTUserCenterActivity.this, getString(R.string.sdk_user_center_copy));

        });
    }

    private void copyPwd(String s) {
        if (TextUtils.isEmpty(s)) return;
        // The copy event is logged before posting, so it is recorded even before the clipboard
        // write runs.
        BTSDKEventModel.getInstance().logCopyPassword();
        BTSDKMainHandler.getInstance().post(() -> {
            ClipboardManager mClipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("密码:", s);
            mClipboard.setPrimaryClip(clip);
            ToastUtils.showCenter(BTUserCenterActivity.this, getString(R.string.sdk_user_center_copy_pwd));

        });
    }
}
