/*
 * Builds and shows the SDK's full-size dialogs: the game card, the recharge bonus, the server
 * list, the update prompt and the card code. Each public show method first calls setFloatNormal
 * with its own number (1 card, 2 server, 3 recharge), then checks flags on BTSDKModel and returns
 * early when the feature is off. Only then does it post the view work through runTask to
 * BTSDKMainHandler. The card dialog is kept in mCardDlg so that showGetCardCode can close it
 * before showing the code. The card and server dialogs also stamp their show time in BTSPUtils.
 */
package com.quanonor.sdk.model;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.model.bean.CardBean;
import com.quanonor.sdk.model.bean.ServerBean;
import com.quanonor.sdk.utils.BTSPUtils;
import com.quanonor.sdk.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BTSDKDlgModel {

    /**
     * The last card dialog built by showCardDlg, which showGetCardCode reads and dismisses. It is
     * written and read only inside tasks posted through runTask, so both run on the handler's
     * thread.
     */
    private Dialog mCardDlg;

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach
     * this object.
     */
    private static final BTSDKDlgModel ourInstance = new BTSDKDlgModel();

    public static BTSDKDlgModel getInstance() {
        return ourInstance;
    }

    private BTSDKDlgModel() {
    }

    /**
     * setFloatNormal(1) runs before the hasCard check, so it takes effect even when no dialog
     * appears. The card bean is read on the caller's thread and captured by the task, so the
     * dialog shows the card as it was at call time.
     */
    public void showCardDlg(final Context mContext) {

        BTSDKApi.getInstance().setFloatNormal(1);

        boolean hasCard = BTSDKModel.getInstance().isHasCard();
        if (!hasCard) {
            return;
        }

        final CardBean bean = BTSDKModel.getInstance().getCardBean();

        runTask(()->{
            final Dialog cardDlg = new Dialog(mContext, R.style.MJSDK_DLG_STYLE);
            View view = View.inflate(mContext, R.layout.bt_sdk_dialog_float_card, null);

            ImageView sdkIvGameCardIcon = view.findViewById(R.id.sdkIvGameCardIcon);
            TextView tvCardName= view.findViewById(R.id.tvCardName);
            TextView tvCardContent= view.findViewById(R.id.tvCardContent);
            Button btnGetCard=view.findViewById(R.id.sdkBtnGetCard);

            PackageManager pm = mContext.getPackageManager();
            // This fallback icon stays if the lookup of the app's own package throws. Otherwise
            // Picasso loads the host app's launcher icon resource.
            int icon = R.mipmap.bt_sdk_float_dlg_icon99;
            try {
                PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                icon = info.applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Picasso.get().load(icon).into(sdkIvGameCardIcon);
            tvCardName.setText(bean.getCardname());
            tvCardContent.setText(bean.getCardcontent());

            view.findViewById(R.id.sdkTvCancelDlgCard).setOnClickListener(v -> {
                cardDlg.dismiss();
            });
            // This requests the card by id and leaves the dialog open. It stays until the user
            // cancels, taps outside, or showGetCardCode closes it.
            btnGetCard.setOnClickListener(v->{
                MjHttpManager.getInstance().getCard(bean.getCardid(),mContext);
            });


            Button btnInstall=view.findViewById(R.id.sdkBtnInstall);
            btnInstall.setOnClickListener(v->{
                BTSdkAppModel.getInstance().downloadApp();
            });
            View appV=view.findViewById(R.id.llCardApp);
            // The install-app section is visible only while BTSDKModel.isOpen() is true.
            if (BTSDKModel.getInstance().isOpen()) {
                appV.setVisibility(View.VISIBLE);
            } else {
                appV.setVisibility(View.GONE);
            }



            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            cardDlg.addContentView(view, lp);
            cardDlg.setCanceledOnTouchOutside(true);
            // Kept so that showGetCardCode can close this dialog before it opens the code dialog.
            this.mCardDlg = cardDlg;
            cardDlg.show();

            // The show time in milliseconds, stored only after show() returns.
            BTSPUtils.putLong("MIJU_SHOW_CARD_TIME",System.currentTimeMillis());
        });
    }


    /**
     * There are three gates, in order: the SDK open flag, the recharge-back flag, and a non-empty
     * GAME_FULI string in preferences. If any gate fails, the method returns without building a
     * view. setFloatNormal(3) runs whatever the gates decide.
     */
    public void showRechargeDlg(final Context mContext) {

        BTSDKApi.getInstance().setFloatNormal(3);

        if(!BTSDKModel.getInstance().isOpen()){
            return;
        }
        boolean rechargeBack = BTSDKModel.getInstance().isRechargeBack();

        if (!rechargeBack) {
            return;
        }

        String fuli = BTSPUtils.getString("GAME_FULI","");
        if(TextUtils.isEmpty(fuli)){
            return;
        }

        runTask(()->{
            final Dialog rechargeDlg = new Dialog(mContext, R.style.MJSDK_DLG_STYLE);
            View view = View.inflate(mContext, R.layout.bt_sdk_dialog_float_recharge, null);

            TextView tvBack=view.findViewById(R.id.sdkTvRechargeBack);

            Button btnInstall=view.findViewById(R.id.sdkBtnInstall);
            btnInstall.setOnClickListener(v->{
                BTSdkAppModel.getInstance().downloadApp();
            });
            // The stored GAME_FULI text is parsed as HTML, so tags in it format the text shown.
            tvBack.setText(Html.fromHtml(fuli));

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            view.findViewById(R.id.sdkTvCancelDlgRecharge).setOnClickListener(v -> {
                rechargeDlg.dismiss();
            });
            rechargeDlg.addContentView(view, lp);
            rechargeDlg.setCanceledOnTouchOutside(true);
            rechargeDlg.show();
        });
    }

    /**
     * The server text is built on the caller's thread from BTSDKModel's list before posting. The
     * posted task then only displays the captured string.
     */
    public void showServerDlg(final Context mContext) {

        BTSDKApi.getInstance().setFloatNormal(2);

        boolean hasServer = BTSDKModel.getInstance().isHasServer();
        if (!hasServer) {
            return;
        }

        ArrayList<ServerBean> list = BTSDKModel.getInstance().getServerList();

        final StringBuilder sb = new StringBuilder();

        // Each server becomes "name<TAB>start time", and servers are joined by newlines. An empty
        // list gives an empty string and an empty text view.
        for (ServerBean bean : list) {
            sb.append(bean.servername);
            sb.append("\t");

            // begintime is in seconds. For example, "1700000000" becomes 1700000000000 ms and is
            // then formatted in the default locale and time zone. An empty value, or one with any
            // non-digit character, adds nothing after the tab.
            String time = bean.getBegintime();
            if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
                long timeMillis = Long.parseLong(time) * 1000;
                SimpleDateFormat sdf = new SimpleDateFormat("M月dd日 HH:mm", Locale.getDefault());
                String dateStr = sdf.format(new Date(timeMillis));
                sb.append(dateStr);
            }
            // The check compares object identity with the last element, so no newline follows the
            // final entry. For example, [A, B] gives "A\t…\nB\t…". If the same bean object also
            // appears earlier in the list, that earlier entry gets no newline either.
            if (bean != list.get(list.size() - 1)) {
                sb.append("\n");
            }
        }



        runTask(()->{
            final Dialog serverDlg = new Dialog(mContext, R.style.MJSDK_DLG_STYLE);
            View view = View.inflate(mContext, R.layout.bt_sdk_dialog_float_server, null);
            view.findViewById(R.id.sdkTvCancelDlgServer).setOnClickListener(v -> {
                serverDlg.dismiss();
            });
            ImageView sdkIvServerIcon = view.findViewById(R.id.sdkIvServerIcon);
            PackageManager pm = mContext.getPackageManager();

            Button btnInstall=view.findViewById(R.id.sdkBtnInstall);
            btnInstall.setOnClickListener(v->{
                BTSdkAppModel.getInstance().downloadApp();
            });
            View appV=view.findViewById(R.id.llServerApp);
            if (BTSDKModel.getInstance().isOpen()) {
                appV.setVisibility(View.VISIBLE);
            } else {
                appV.setVisibility(View.GONE);
            }


            // This uses the same icon lookup and fallback as the card dialog.
            int icon = R.mipmap.bt_sdk_float_dlg_icon99;
            try {
                PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                icon = info.applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Picasso.get().load(icon).into(sdkIvServerIcon);
            TextView tvServer = view.findViewById(R.id.tvServer);
            tvServer.setText(sb.toString());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            serverDlg.addContentView(view, lp);
            serverDlg.setCanceledOnTouchOutside(true);
            serverDlg.show();

            // The show time is stamped and the server_list analytics event is logged only after
            // the dialog is shown.
            BTSPUtils.putLong("MIJU_SHOW_SERVER_TIME", System.currentTimeMillis());
            BTSDKEventModel.getInstance().logServer();
        });


    }

    /**
     * Unlike the other dialogs, this one is built and shown directly on the calling thread without
     * runTask, so it must be called from the UI thread. Its store button opens the store through
     * BTSDKModel and then dismisses the dialog.
     */
    void showUpdateDlg(Context mContext) {

        final Dialog updateDlg = new Dialog(mContext, R.style.MJSDK_DLG_STYLE);
        View view = View.inflate(mContext, R.layout.bt_sdk_dialog_update, null);
        view.findViewById(R.id.sdkTvCancelDlgUpdate).setOnClickListener(v -> {
            updateDlg.dismiss();
        });
        view.findViewById(R.id.btnToPayStore).setOnClickListener(v -> {
            BTSDKModel.getInstance().toPlayStore();
            updateDlg.dismiss();
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        updateDlg.addContentView(view, lp);
        updateDlg.setCanceledOnTouchOutside(true);
        updateDlg.show();
    }


    /**
     * The clipboard copy is posted again inside copy, so it runs after this task has shown the
     * code dialog. A still-visible card dialog is dismissed first, so the two never stack.
     */
    void showGetCardCode(Context mContext, String code) {
        runTask(() -> {
            copy(code, mContext);
            if (this.mCardDlg != null && this.mCardDlg.isShowing()) {
                this.mCardDlg.dismiss();
            }

            final Dialog cardDlg = new Dialog(mContext, R.style.MJSDK_DLG_STYLE);
            View view = View.inflate(mContext, R.layout.bt_sdk_dialog_card_code, null);

            view.findViewById(R.id.sdkTvCancelDlgCode).setOnClickListener(v -> {
                cardDlg.dismiss();
            });
            // A null or empty code leaves the layout's default text and adds no tap handler. In
            // that case copy above also returned without doing anything.
            if (!TextUtils.isEmpty(code)) {
                final TextView tv = view.findViewById(R.id.tvCardCode);
                String strCode = mContext.getString(R.string.sdk_card_code_temp, code);

                tv.setText(strCode);

                // Tapping the code copies it again and replaces the text with a copied label, so
                // the code itself is no longer shown.
                tv.setOnClickListener(v->{
                    copy(code, mContext);
                    if (tv != null) {
                        tv.setText("已複製");
                    }
                });
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            cardDlg.addContentView(view, lp);
            cardDlg.setCanceledOnTouchOutside(true);
            cardDlg.setCancelable(true);
            cardDlg.show();

        });

    }

    /**
     * Empty content or a null context returns at once, with no clipboard change and no toast.
     * Otherwise the copy is always posted through runTask, so it happens asynchronously even when
     * the caller is already inside a posted task.
     */
    void copy(String content, Context mContext) {

        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (mContext == null) {
            return;
        }

        runTask(()->{
            ClipboardManager mClipboard = (ClipboardManager)
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("礼包码:", content);
            mClipboard.setPrimaryClip(clip);
            ToastUtils.showCenter(mContext,mContext.getString(R.string.sdk_dlg_card_copy));
        });

    }



    /**
     * Every dialog here except the update prompt is built inside a runnable passed through this
     * method.
     */
    private void runTask(Runnable runnable){
        BTSDKMainHandler.getInstance().post(runnable);
    }

    private boolean isMainThread(){
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }
}
