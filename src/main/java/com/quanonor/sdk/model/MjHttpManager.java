/*
 * Sends the SDK's init, game-list and card requests through BTSDKApiHelper and routes the parsed
 * replies into the shared model singletons. initHttpApi must run first, because it copies the
 * current Activity and game id from BTSDKApi into fields that getList, getCard and checkVersion
 * read later. A successful init marks BTSDKApi as initialised, stores the init data, starts the
 * game-list fetch, notifies both billing helpers and the caller, and may open a notice screen or
 * an update dialog. Request parameters are collected in a TreeMap, so they are handed over sorted
 * by key.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.callback.InitCallback;
import com.quanonor.sdk.model.bean.BTCardBean;
import com.quanonor.sdk.model.bean.BTInitBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.bean.BtListBean;
import com.quanonor.sdk.model.bean.PageDataBean;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.quanonor.sdk.pay.OldBillingManager;
import com.quanonor.sdk.ui.BTNoticeActivity;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKDeviceUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.TreeMap;

public class MjHttpManager {

    /**
     * Created on the first getInstance call.
     */
    private static MjHttpManager mInstance = null;

    /**
     * Endpoint path segments that are passed to BTSDKApiHelper.request together with the parameter
     * map.
     */
    private static final String API_INIT = "init/";
    private static final String API_GAME_LIST = "gameinfo/";
    private static final String API_GET_CARD = "getcard/";

    private static final String API_PAY_ORDER = "pay_v2/";
    private static final String API_LOSS_ORDER = "record_lose_order_v2/";
    private static final String API_PAY_CALLBACK = "paydo_v2/";

    /**
     * Null until initHttpApi copies them from BTSDKApi; the Activity is then used for device id
     * lookups, the notice screen and the update dialog.
     */
    public Activity mActivity;
    public String mGameId;

    private MjHttpManager() {
    }

    public static MjHttpManager getInstance() {
        if (mInstance == null) {
            synchronized (MjHttpManager.class) {
                if (mInstance == null) {
                    mInstance = new MjHttpManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * pid and appKey are sent only when they are non-empty. The callback gets false with the
     * server message when the reply is not ok or has no data, and false with the raw response text
     * when the request itself fails.
     */
    void  initHttpApi(String pid, String appKey, InitCallback cb) {
        mActivity = BTSDKApi.getInstance().mActivity;
        mGameId = BTSDKApi.getInstance().mGameId;

        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put( "client_type", "android");
        map.put( "pf", "v1");
        map.put( "tgid", BTSDKChannelModel.getInstance().getChannel());

        if (!TextUtils.isEmpty(pid)) {
            map.put("pid", pid);
        }
        if (!TextUtils.isEmpty(appKey)) {
            map.put("appkey", appKey);
        }

        BTSDKApiHelper.request(map, API_INIT, (isRequestOk, json) -> {
            if (isRequestOk) {
                Gson gson = new Gson();
                BTInitBean bean = gson.fromJson(json, BTInitBean.class);
                if (bean != null) {
                    if (bean.isOk()) {
                        if (bean.getData() == null) {
                            cb.onResult(false, bean.getMsg());
                            return;
                        }
                        // Init state and data are stored before cb.onResult(true), so code
                        // reacting to the callback already sees them; the notice screen and
                        // version check run only after the caller has been told.
                        BTSDKApi.getInstance().isInitOk = true;
                        getList();
                        BTSDKModel.getInstance().setInitDataBean(bean.data);
                        OldBillingManager.getInstance().onSDKInitOk();
                        cb.onResult(true, "init ok");
                        PageDataBean pd = bean.getData().getPage_data();
                        if (pd != null && !TextUtils.isEmpty(pd.getContent())) {
                            mActivity.startActivity(new Intent(mActivity, BTNoticeActivity.class));
                        }
                        // The getter returns "0" for an empty value, which passes the digit check
                        // and never exceeds a versionCode. For example, "45" becomes 45.0 and
                        // opens the update dialog when the installed versionCode is 44, while
                        // "1.5" fails isDigitsOnly and skips the check.
                        String andsvscode = bean.getData().getGameinfo().getAndsvscode_google();
                        if (!TextUtils.isEmpty(andsvscode) && TextUtils.isDigitsOnly(andsvscode)) {
                            float version = Float.valueOf(andsvscode);
                            checkVersion(version);
                        }
                        BillingApiHelper.onSDKInitOk();
                    } else {
                        cb.onResult(false, bean.getMsg());
                    }
                }
            } else {
                cb.onResult(false, json);
            }
        });

    }

    /**
     * Sends the device id, channel and optional game id. Only an ok reply is stored through
     * setFloatData, and a transport failure shows a network-error toast.
     */
    private void getList() {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("client_type", "android");
        map.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        map.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId)) {
            map.put("gameid", mGameId);
        }

        BTSDKApiHelper.request(map, API_GAME_LIST, (isRequestOk, json) -> {
            if (isRequestOk) {
                Gson gson = new Gson();
                BtListBean bean = gson.fromJson(json, BtListBean.class);
                if (bean != null) {
                    if (bean.isOk()) {
                        BTSDKModel.getInstance().setFloatData(bean.getData());
                    }
                }
            } else {
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * Without a logged-in user this only logs and sends no request. Otherwise it sends the stored
     * username and token with the card id. An ok reply with data logs the event and shows the card
     * code dialog in the given context, and a reply that is not ok shows the server message as a
     * toast.
     */
    void getCard(String cardid, Context context) {
        if (!checkLogin()) {
            BTLogUtils.log("未登录");
            return;
        }
        BTUserXHBean bean = BTSDKModel.getInstance().getBtXHBean();
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("client_type", "android");
        map.put("username",bean.getUsername());
        map.put("token",bean.getToken());
        map.put("cardid",cardid);
        map.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        map.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId)) {
            map.put("gameid", mGameId);
        }

        BTSDKApiHelper.request(map, API_GET_CARD, (isRequestOk, json) -> {
            if (isRequestOk) {
                // Errors from parsing or from showing the dialog are caught and only printed, so
                // the user sees nothing in that case.
                try {
                    Gson gson = new Gson();
                    BTCardBean cardBean = gson.fromJson(json, BTCardBean.class);
                    if (cardBean != null) {
                        if (cardBean.isOk()) {
                            if (cardBean.getData() == null) {
                                return;
                            }
                            BTSDKEventModel.getInstance().logGetCard();
                            BTSDKDlgModel.getInstance().showGetCardCode(context, cardBean.getData().getCard());
                        } else {
                            showToast(cardBean.getMsg());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                showToast("網絡錯誤");
            }
        });

    }

    /**
     * Posts through BTSDKMainHandler, so the toast is shown on that handler's thread whichever
     * thread calls this method.
     */
    void showToast(String msg) {
        BTSDKMainHandler.getInstance().post(() -> {
            ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), msg);
        });
    }

    /**
     * Only a server value strictly greater than the installed versionCode opens the update dialog:
     * 45 against 44 opens it, and 44 against 44 does not. A failed lookup of the app's own package
     * is only printed.
     */
    private void checkVersion(float version) {
        Application app = BTSDKModel.getInstance().getApp();
        PackageManager pm = app.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            int versionCode = info.versionCode;

            if (version > versionCode) {

                BTSDKDlgModel.getInstance().showUpdateDlg(mActivity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a user bean exists and its token, uid and username are all non-null; empty
     * strings still count as logged in.
     */
    public boolean checkLogin() {
        BTUserXHBean bean = BTSDKModel.getInstance().getBtXHBean();
        if (bean != null) {
            return bean.getToken() != null && bean.getUid() != null && bean.getUsername() != null;
        }
        return false;
    }

}
