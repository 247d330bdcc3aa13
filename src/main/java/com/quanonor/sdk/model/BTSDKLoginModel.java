/*
 * Runs the SDK login dialog and the account requests it starts: account login, third-party login,
 * registration, choosing an XH and creating an XH. The singleton is used in a set order. login
 * stores the activity and callback and shows a dialog, and that dialog's view model calls back
 * into the package-private request methods. Each request builds a sorted TreeMap of parameters and
 * sends it through BTSDKApiHelper. Its callback hides the loading state, shows server or network
 * errors as toasts, and stores results in BTSDKModel. A successful main login goes on to
 * getXHList, which either finishes at once when msg is "to_game" or stores an XH list and shows
 * the account layer; requestLoginApiByXH then finishes from there. Finishing reports the XH user
 * to LoginCallback, clears BTSDKApi's isLoginging flag, shows the float and dismisses the dialog.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.callback.BTPageResult;
import com.quanonor.sdk.callback.LoginCallback;
import com.quanonor.sdk.model.bean.BTCreateXHBean;
import com.quanonor.sdk.model.bean.BTLoginBean;
import com.quanonor.sdk.model.bean.BTRegisterBean;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.pay.OldBillingManager;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSDKDeviceUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTSDKLoginModel {
    private String TAG = "LOGIN_MODEL";
    private final static String API_LOGIN = "account_login/";
    private final static String API_LOGIN_THIRD_SDK = "login_by_other_channel/";
    private final static String API_REGISTER = "register/";
    private final static String API_XH = "xh_list/";
    private final static String API_XH_TOKEN = "get_xh_token/";
    private final static String API_XH_NEW = "creat_xh/";
    private final static String API_GET_TOGGLE = "check_userinfo/";
    /**
     * Read once in the constructor and sent as "gameid" only when it is non-empty.
     */
    private String mGameId;
    /**
     * Replaced on every login call; it is dismissed when a "to_game" response ends the login.
     */
    private Dialog mLoginDialog;
    private Activity mActivity;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static BTSDKLoginModel _instance;
    private BTSDKViewModel mViewModel;
    private LoginCallback mLoginCallback;
    /**
     * Built lazily by getActivityResultCallback, and the same instance is returned afterwards.
     */
    private BTPageResult mBTPageResult;

    /**
     * The game id is copied when the singleton is first created, so a later change to BTSDKApi's
     * mGameId does not reach this instance.
     */
    private BTSDKLoginModel() {
        this.mGameId = BTSDKApi.getInstance().mGameId;
    }

    public static BTSDKLoginModel getInstance() {
        if (_instance == null) {
            _instance = new BTSDKLoginModel();
        }
        return _instance;
    }

    /**
     * The activity and callback are stored before the dialog is posted to the UI thread. Every
     * request method reads mActivity for strings and the device id, so login must run before any
     * of them.
     */
    public void login(Activity activity, LoginCallback cb) {
        this.mActivity = activity;
        this.mLoginCallback = cb;
        activity.runOnUiThread(() -> {
            showLoginDialog(activity);
        });
    }

    /**
     * Each call builds a new dialog and a new view model. That replaces the mViewModel used by
     * back-key handling and by the activity-result forwarder.
     */
    private void showLoginDialog(Activity activity) {
        mLoginDialog = new Dialog(activity, R.style.MJSDK_DLG_STYLE);
        final View view = View.inflate(activity, R.layout.bt_sdk_dialog_login, null);
        mViewModel = new BTSDKViewModel(view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        mLoginDialog.addContentView(view, lp);
        mLoginDialog.setCanceledOnTouchOutside(false);
        // The back key is handled by the view model, and its return value decides whether the
        // dialog consumes the key. Only the down event of a press reaches onBackPressed.
        mLoginDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (mViewModel != null) {
                    return mViewModel.onBackPressed();
                }
            }
            return false;
        });
        // Once the dialog is dismissed, later login results are no longer delivered to the game,
        // and a new login may be started.
        mLoginDialog.setOnDismissListener(dialogInterface -> {
            this.mLoginCallback = null;
            BTSDKApi.getInstance().isLoginging = false;
        });
        mLoginDialog.show();
    }


    /**
     * 使用账号登入
     */
    void requestLoginApi(BTSDKViewModel mViewModel, String account, String password) {
        // Marks the session as not third-party before the request. The third-party path sets this
        // to true instead.
        BTSDKModel.getInstance().setThirdSDKLogined(false);
        mViewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_login));
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("client_type", "android");
        map.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        map.put("username", account);
        map.put("password", password);
        // login_type is fixed at "0" here, while requestLoginApiByThirdSDK sends "2" or "3".
        map.put("login_type", "0");
        // tgid comes from the channel model here. The XH requests later use the tgid stored in the
        // DH info.
        map.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId))
            map.put("gameid", mGameId);

        // On a failed state the server message is toasted and loading is hidden. On success with
        // data, the DH info and credentials are saved and getXHList continues the login. When the
        // state is ok but data is null, the method returns with loading hidden and nothing else
        // follows.
        BTSDKApiHelper.request(map, API_LOGIN, (isRequestOk, json) -> {
            if (isRequestOk) {
                Gson gson = new Gson();
                BTLoginBean bean = gson.fromJson(json, BTLoginBean.class);
                if (bean != null) {
                    if (!bean.isOk()) {
                        showToast(bean.getMsg());
                    }
                    mViewModel.hideLoading();
                    if (bean.isOk()) {
                        if (bean.getData() == null) return;
                        // Saving the DH info before getXHList matters because requestLoginApiByXH,
                        // requestCreateXH and each XH list item read it back through getBTDHInfo.
                        BTSDKModel.getInstance().saveDHInfo(bean.data);
                        BTSDKModel.getInstance().saveAccounts(account, password);
                        getXHList(bean.data, mViewModel);
                    }
                }
            } else {
                mViewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * 取得角色列表
     */
    private void getXHList(BTUserDHBean dhBean, BTSDKViewModel mViewModel) {
        mViewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_login));
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("client_type", "android");
        map.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        map.put("username", dhBean.getUsername());
        map.put("token", dhBean.getToken());
        map.put("tgid", dhBean.getTgid());
        if (!TextUtils.isEmpty(mGameId)) {
            map.put("gameid", mGameId);
        }
        // optString defaults of "err", "err" and "" make a missing state or msg count as a
        // failure, and make a missing data count as empty.
        BTSDKApiHelper.request(map, API_XH, (isRequestOk, json) -> {
            if (isRequestOk) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String state = jsonObject.optString("state", "err");
                    String msg = jsonObject.optString("msg", "err");
                    String data = jsonObject.optString("data", "");
                    mViewModel.hideLoading();
                    if (!"ok".equals(state)) {
                        showToast(msg);
                    }
                    if ("ok".equals(state)) {
                        // An ok state with empty data reports failure with empty strings and
                        // clears isLoginging. getAppToggleByUser still runs, but it only sends a
                        // request if checkLogin finds a complete stored XH user.
                        if (TextUtils.isEmpty(data)) {
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(false, "", "", "", "login fail");
                                BTSDKApi.getInstance().isLoginging = false;
                                //获取app开关
                                getAppToggleByUser();
                            }
                            return;
                        }
                        // When msg is "to_game", data is a single object and login ends at once.
                        // Any other msg makes data parse as an array of XH entries.
                        if ("to_game".equals(msg)) {
                            JSONObject gamedata = new JSONObject(data);
                            String token = gamedata.optString("token", "");
                            String uid = gamedata.optString("uid", "");
                            String username = gamedata.optString("username", "");
                            BTUserXHBean xhBean = new BTUserXHBean(username, token, uid);
                            BTSDKModel.getInstance().saveXHInfo(xhBean);
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(true, username, token, uid, "");
                                BTSDKApi.getInstance().isLoginging = false;
                                //获取app开关
                                getAppToggleByUser();
                            } else {
                                BTLogUtils.log(TAG, "login error : callback is null");
                            }
                            // The float and the dismiss come after the callback. This order
                            // matters because the dismiss listener sets mLoginCallback to null, so
                            // a callback placed after dismiss would never be delivered.
                            BTSDKApi.getInstance().showFloat(mActivity);
                            mLoginDialog.dismiss();
                        } else {
                            // Entries that are not objects are skipped. For example, [{"uid":"5"},
                            // 7] yields one item with uid "5" and "" for every other field.
                            JSONArray xh_list = new JSONArray(data);
                            ArrayList<BTUserXHListBean> xh_list_result = new ArrayList<BTUserXHListBean>();
                            for (int i = 0; i < xh_list.length(); i++) {
                                Object obj = xh_list.opt(i);
                                if (obj instanceof JSONObject) {
                                    JSONObject json_data = (JSONObject) obj;
                                    String bound_gameid = json_data.optString("bound_gameid", "");
                                    String lastlogintime = json_data.optString("lastlogintime", "");
                                    String parent_uid = json_data.optString("parent_uid", "");
                                    String regtime = json_data.optString("regtime", "");
                                    String uid = json_data.optString("uid", "");
                                    String username = json_data.optString("username", "");
                                    String xh_showname = json_data.optString("xh_showname", "");
                                    // Each item's tgid is taken from the stored DH info, not from
                                    // the JSON entry.
                                    BTUserXHListBean item = new BTUserXHListBean(
                                            bound_gameid,
                                            lastlogintime,
                                            parent_uid,
                                            regtime,
                                            BTSDKModel.getInstance().getBTDHInfo().getTgid(),
                                            username,
                                            xh_showname,
                                            uid
                                    );
                                    xh_list_result.add(item);
                                }
                            }
                            BTSDKModel.getInstance().saveXHList(xh_list_result);
                            // The account layer lets the user pick an XH or create one, which
                            // leads to requestLoginApiByXH or requestCreateXH.
                            mViewModel.showLayerAccounts();
                        }
                        // This event is logged for both the "to_game" branch and the list branch,
                        // whenever the state is ok and data is non-empty.
                        BTSDKEventModel.getInstance().logIntoGameEvent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mViewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * 注册
     */
    void requestRegisterApi(BTSDKViewModel mViewModel, boolean isEmail, String account, String password) {
        mViewModel.showLoading(mActivity.getString(R.string.btg_sdk_state_register));
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("client_type", "android");
        map.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        // isEmail decides whether the account is sent under the key "email" or "username".
        if (isEmail)
            map.put("email", account);
        else
            map.put("username", account);
        map.put("password", password);
        map.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId))
            map.put("gameid", mGameId);
        // On success the view model returns to the login layer with the new account and password,
        // a toast is shown and the registration event is logged. Loading is hidden after either
        // branch.
        BTSDKApiHelper.request(map, API_REGISTER, (isRequestOk, json) -> {
            if (isRequestOk) {
                Gson gson = new Gson();
                BTRegisterBean bean = gson.fromJson(json, BTRegisterBean.class);
                if (bean != null) {
                    if (bean.isOk()) {
                        mViewModel.backToLogin(account, password);
                        showToast("註冊成功");
                        BTSDKEventModel.getInstance().logCompleteRegistrationEvent();
                    } else {
                        showToast(bean.getMsg());
                    }
                    mViewModel.hideLoading();
                }
            } else {
                mViewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * 其他第三方登入
     */
    void requestLoginApiByThirdSDK(BTSDKViewModel mViewModel, String openId, String accessToken, boolean isGoogle) {
        // Marks the session as third-party before the request.
        BTSDKModel.getInstance().setThirdSDKLogined(true);
        mViewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_login));
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("client_type", "android");
        map.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        if (isGoogle) {
            //谷歌登入
            map.put("login_type", "2");
        } else {
            //其他第三方登入
            map.put("login_type", "3");
        }
        // openId is sent as both "username" and "userid". accessToken goes in as "token".
        map.put("username", openId);
        map.put("userid", openId);
        map.put("token", accessToken);
        map.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId))
            map.put("gameid", mGameId);

        BTSDKApiHelper.request(map, API_LOGIN_THIRD_SDK, (isRequestOk, json) -> {
            if (isRequestOk) {
                Gson gson = new Gson();
                BTLoginBean bean = gson.fromJson(json, BTLoginBean.class);
                if (bean != null) {
                    if (!bean.isOk()) {
                        showToast(bean.getMsg());
                    }
                    mViewModel.hideLoading();
                    if (bean.isOk()) {
                        if (bean.getData() == null) return;
                        BTUserDHBean dhBean = bean.getData();
                        BTSDKModel.getInstance().saveDHInfo(dhBean);
                        // A non-empty pwd_auto is cached under "auto_password_" plus the username,
                        // saved as the account's credentials, and counted as a completed
                        // registration.
                        if (!TextUtils.isEmpty(dhBean.getPwd_auto())) {
                            BTSDKCache.get(BTSDKModel.getInstance().getApp()).put("auto_password_" + dhBean.getUsername(), dhBean.getPwd_auto());
                            BTSDKModel.getInstance().saveAccounts(dhBean.getUsername(), dhBean.getPwd_auto());
                            BTSDKEventModel.getInstance().logCompleteRegistrationEvent();
                        }
                        // From here the flow is the same as account login: the XH list decides
                        // whether to finish at once or to show the account layer.
                        getXHList(bean.data, mViewModel);
                    }
                }
            } else {
                mViewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * 使用副账号登录
     */
    void requestLoginApiByXH(BTSDKViewModel mViewModel, String xhUsername) {
        mViewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_login));
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("client_type", "android");
        map.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        // Needs DH info stored by an earlier successful login; its username, token and tgid
        // authenticate the request.
        BTUserDHBean dhBean = BTSDKModel.getInstance().getBTDHInfo();
        map.put("username", dhBean.getUsername());
        map.put("xh_username", xhUsername);
        map.put("token", dhBean.getToken());
        map.put("tgid", dhBean.getTgid());
        if (!TextUtils.isEmpty(mGameId))
            map.put("gameid", mGameId);
        BTSDKApiHelper.request(map, API_XH_TOKEN, (isRequestOk, json) -> {
            if (isRequestOk) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String state = jsonObject.optString("state", "err");
                    String msg = jsonObject.optString("msg", "err");
                    String data = jsonObject.optString("data", "");
                    mViewModel.hideLoading();
                    if (!"ok".equals(state)) {
                        showToast(msg);
                    }

                    if ("ok".equals(state)) {
                        // Empty data reports a failed login. Unlike in getXHList, no toggle
                        // request follows here.
                        if (TextUtils.isEmpty(data)) {
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(false, "", "", "", "login fail");
                                BTSDKApi.getInstance().isLoginging = false;
                            }
                            return;
                        }
                        // Only "to_game" completes the login. Any other ok msg with data does
                        // nothing beyond hiding the loading state. Here the toggle is fetched
                        // after the dismiss, whereas getXHList fetches it right after the
                        // callback.
                        if ("to_game".equals(msg)) {
                            JSONObject gamedata = new JSONObject(data);
                            String token = gamedata.optString("token", "");
                            String uid = gamedata.optString("uid", "");
                            String username = gamedata.optString("username", "");
                            BTUserXHBean xhBean = new BTUserXHBean(username, token, uid);
                            BTSDKModel.getInstance().saveXHInfo(xhBean);
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(true, username, token, uid, "");
                                BTSDKApi.getInstance().isLoginging = false;
                            }
                            BTSDKApi.getInstance().showFloat(mActivity);
                            mLoginDialog.dismiss();
                            //获取app开关
                            getAppToggleByUser();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mViewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }


    /**
     * 创建角色
     */
    void requestCreateXH(BTSDKViewModel mViewModel, String xhShowName) {
        mViewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_create_xh));
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("client_type", "android");
        map.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        // This also relies on previously stored DH info.
        BTUserDHBean dhBean = BTSDKModel.getInstance().getBTDHInfo();
        map.put("username", dhBean.getUsername());
        map.put("token", dhBean.getToken());
        map.put("xh_showname", xhShowName);
        map.put("tgid", dhBean.getTgid());
        if (!TextUtils.isEmpty(mGameId))
            map.put("gameid", mGameId);
        // A created XH is only added to the view model's list. Logging in with it still goes
        // through requestLoginApiByXH.
        BTSDKApiHelper.request(map, API_XH_NEW, (isRequestOk, json) -> {
            if (isRequestOk) {
                Gson gson = new Gson();
                BTCreateXHBean bean = gson.fromJson(json, BTCreateXHBean.class);
                if (bean != null) {
                    mViewModel.hideLoading();
                    if (bean.isOk()) {
                        if (bean.getData() == null) return;
                        mViewModel.addXhBean(bean.data);
                    } else {
                        showToast(bean.getMsg());
                    }
                }
            } else {
                mViewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }


    /**
     * 取app开关
     */
    private void getAppToggleByUser() {
        // The request needs a stored XH username and token, so it is skipped until a "to_game"
        // response has saved them.
        if (!checkLogin()) {
            BTLogUtils.log(TAG, "未登录");
            return;
        }
        BTUserXHBean bean = BTSDKModel.getInstance().getBtXHBean();
        TreeMap<String, String> map = new TreeMap<String, String>();
        //平台标识
        map.put("client_type", "android");
        map.put("username", bean.getUsername());
        map.put("token", bean.getToken());
        //设备类型 1手机 0pc
        map.put("device_type", BTSDKModel.getInstance().getIsMobile() ? "1" : "0");
        map.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        //渠道id
        map.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        //游戏id
        if (!TextUtils.isEmpty(mGameId))
            map.put("gameid", mGameId);
        String adjust_id;
        // adjust_id and ga_id are added only when they are non-empty, so the server never receives
        // an empty value for them.
        if (!TextUtils.isEmpty(adjust_id = BTSDKModel.getInstance().getAdjust_id())) {
            map.put("adjust_id", adjust_id);
        }
        String google_id;
        if (!TextUtils.isEmpty(google_id = BTSDKModel.getInstance().getGoogle_ad_id())) {
            map.put("ga_id", google_id);
        }
        BTSDKApiHelper.request(map, API_GET_TOGGLE, (isRequestOk, json) -> {
            if (isRequestOk) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String state = jsonObject.optString("state", "err");
                    // The default data gives google_open "0" when the field is absent.
                    // setOpen(true) happens only for exactly "1", and a non-ok state leaves the
                    // flag unchanged.
                    String data = jsonObject.optString("data", "{\"google_open\":\"0\"}");
                    if (state.equals("ok")) {
                        JSONObject toggle = new JSONObject(data);
                        String google_open = toggle.optString("google_open", "0");
                        BTSDKModel.getInstance().setOpen(google_open.equals("1") ? true : false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The toast is posted through the main handler so it shows whatever thread the request
     * callback runs on. It uses the application context from BTSDKModel.
     */
    private void showToast(String msg) {
        BTSDKMainHandler.getInstance().post(() -> {
                    ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), msg);
                }
        );
    }

    /**
     * Returns false when no XH bean is stored or when any of token, uid or username is null. Empty
     * strings pass: a "to_game" response without a uid stores "" and still counts as logged in.
     */
    private boolean checkLogin() {
        BTUserXHBean xhBean = BTSDKModel.getInstance().getBtXHBean();
        if (xhBean != null) {
            if (xhBean.getToken() == null || xhBean.getUid() == null || xhBean.getUsername() == null)
                return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * The single callback reads mViewModel each time it runs, so results reach the view model of
     * the latest dialog, if there is one. Every result is also passed to OldBillingManager's
     * billing result.
     */
    BTPageResult getActivityResultCallback() {
        if (mBTPageResult == null) {
            mBTPageResult = (requestCode, resultCode, data) -> {
                if (mViewModel != null) {
                    mViewModel.onActivityResult(requestCode, resultCode, data);
                }
                OldBillingManager.getInstance().getBillingResult().onActivityResult(requestCode, resultCode, data);
            };
        }
        return mBTPageResult;
    }
}
