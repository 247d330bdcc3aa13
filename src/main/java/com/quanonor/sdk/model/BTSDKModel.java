/*
 * Holds one shared, process-wide SDK state object: the host Application, init config, account and
 * sub-account data, floating gift-pack and server data, and payment mode flags. `init` must run
 * first, because every cache call and activity launch goes through the stored Application.
 * `setInitDataBean` turns the server's init config into preferences and in-memory flags. The save
 * methods keep the cached copy and an on-disk copy through `BTSDKCache` in step, while payment
 * modes live in `BTSPUtils` so that `putPayState` and the `useApi*` readers share the same keys.
 */
package com.quanonor.sdk.model;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quanonor.sdk.model.bean.AccountBean;
import com.quanonor.sdk.model.bean.BTInitDataBean;
import com.quanonor.sdk.model.bean.BTListDataBean;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.model.bean.CardBean;
import com.quanonor.sdk.model.bean.ServerBean;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSPUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * <pre>
 *     describe: sdk底层jar数据模型
 * </pre>
 */
public class BTSDKModel {

    /**
     * Created eagerly when the class loads, so `getInstance` needs no locking; the fields still
     * start empty until the setters run.
     */
    private static final BTSDKModel ourInstance = new BTSDKModel();

    private BTUserDHBean mBtDHBean;
    private BTUserXHBean mBtXHBean;
    private ArrayList<BTUserXHListBean> mBtXHList;
    private Application mApp;
    private BTInitDataBean mInitDataBean;
    private boolean rechargeBack = false;//充值返利的状态
    private boolean open = false;//是否使用google库

    public boolean isThirdSDKLogined() {
        return isThirdSDKLogined;
    }

    public void setThirdSDKLogined(boolean thirdSDKLogined) {
        isThirdSDKLogined = thirdSDKLogined;
    }

    private boolean isThirdSDKLogined = false;//是否第三方登录游戏

    public static BTSDKModel getInstance() {
        return ourInstance;
    }

    private BTSDKModel() {
    }

    public Application getApp() {
        return mApp;
    }

    private void setApp(Application app) {
        mApp = app;
    }

    /**
     * Must be called before any cache, browser or Play Store method, since those dereference
     * `mApp`.
     */
    public void init(Application app) {
        setApp(app);
    }  public BTInitDataBean getInitDataBean() {
        return mInitDataBean;
    }

    /**
     * The download URL and gift text are stored only when non-empty, so an empty value leaves the
     * earlier preference in place. The gift HTML has each paragraph rewritten to a span plus a
     * line break, so `<p>a</p>` becomes `<span>a</span><br>`.
     */
    public void setInitDataBean(BTInitDataBean initDataBean) {
        mInitDataBean = initDataBean;
        String download_link = initDataBean.getApp_downurl();
        if (!TextUtils.isEmpty(download_link)) {
            BTSPUtils.putStr("APP_DOWNLOAD_URL", download_link);
        }
        String zhuanshu = initDataBean.getGameinfo().getZhuanshuchongzhifanli();
        String zs = zhuanshu.replaceAll("<p>", "<span>").replaceAll("</p>", "</span><br>");
        if (!TextUtils.isEmpty(zs)) {
            BTSPUtils.putStr("GAME_FULI", zs);
        }
        String st = initDataBean.getGameinfo().getFl_shenqingtianshu();
        // `isDigitsOnly` rejects decimals and signs, so "3" turns the flag on, while "0", "1.5"
        // and "" all turn it off.
        if (!TextUtils.isEmpty(st) && TextUtils.isDigitsOnly(st)) {
            Float f = Float.valueOf(st);
            if (f >= 1) {
                setRechargeBack(true);
            } else {
                setRechargeBack(false);
            }
        } else {
            setRechargeBack(false);
        }

        // Only the purchase mode comes from the config: 0 picks mode 0 and any other value picks
        // mode 1. The consume mode is reset to 0 here on every init.
        int pt = initDataBean.getPurchase_type();
        if (pt == 0) {
            BTLogUtils.log("USE AIDL PURCHASE");
            putPayState(0, 0);
        } else {
            BTLogUtils.log("USE API PURCHASE");
            putPayState(1, 0);
        }

        int google_open = initDataBean.getGoogle_open();
        // Any value of 1 or more turns the flag on; 0 or a negative value turns it off.
        if (google_open >= 1) {
            setOpen(true);
        } else {
            setOpen(false);
        }
    }

    public boolean isRechargeBack() {
        return rechargeBack;
    }

    public void setRechargeBack(boolean rechargeBack) {
        this.rechargeBack = rechargeBack;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void saveDHInfo(BTUserDHBean dhInfo) {
        this.mBtDHBean = dhInfo;
        BTSDKCache cache = BTSDKCache.get(mApp);
        cache.put("bt_gp_sdk_dahao", dhInfo);
    }

    public BTUserDHBean getBTDHInfo() {
        return this.mBtDHBean;
    }

    /**
     * The last-used account is always overwritten. In the saved list, an existing username keeps
     * its position and only gets the new password. A new username is inserted at index 0, so with
     * [b, c] saving a gives [a, b, c].
     */
    public void saveAccounts(String name, String pwd) {
        BTSDKCache cache = BTSDKCache.get(mApp);
        cache.put("bt_gp_sdk_last_dh", new AccountBean(name, pwd));
        ArrayList<AccountBean> list;
        Object obj = cache.getAsObject("bt_gp_sdk_accounts");
        // Anything stored under the key that is not an `ArrayList` is replaced by a fresh empty
        // list.
        if (obj != null && obj instanceof ArrayList) {
            list = (ArrayList<AccountBean>) obj;
        } else {
            list = new ArrayList<>();
        }
        for (AccountBean bean : list) {
            if (bean.username.equals(name)) {
                bean.password = pwd;
                cache.put("bt_gp_sdk_accounts", list);
                return;
            }
        }
        list.add(0, new AccountBean(name, pwd));
        cache.put("bt_gp_sdk_accounts", list);
    }

    public void saveXHInfo(BTUserXHBean xhInfo) {
        this.mBtXHBean = xhInfo;
        BTSDKCache cache = BTSDKCache.get(mApp);
        cache.put("bt_gp_sdk_xiaohao", xhInfo);
    }

    public BTUserXHBean getBtXHBean() {
        return mBtXHBean;
    }

    public void saveXHList(ArrayList<BTUserXHListBean> xhList) {
        this.mBtXHList = xhList;
        BTSDKCache cache = BTSDKCache.get(mApp);
        cache.put("bt_gp_sdk_xiaohao_list", xhList);
    }

    public ArrayList<BTUserXHListBean> getBtXHList() {
        return mBtXHList;
    }

    /**
     * Returns the persisted list rather than `mBtXHList`. A failed cast is caught and yields an
     * empty list, but if `getAsObject` returns null, that null is returned as is.
     */
    public ArrayList<BTUserXHListBean> getBTXHListCache() {
        BTSDKCache cache = BTSDKCache.get(mApp);
        ArrayList<BTUserXHListBean> list;
        try {
            Object obj = cache.getAsObject("bt_gp_sdk_xiaohao_list");
            list = (ArrayList<BTUserXHListBean>) obj;
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    private ArrayList<AccountBean> getAccounts() {
        BTSDKCache cache = BTSDKCache.get(mApp);
        ArrayList<AccountBean> list;
        Object obj = cache.getAsObject("bt_gp_sdk_accounts");
        if (obj != null && obj instanceof ArrayList) {
            list = (ArrayList<AccountBean>) obj;
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 还原密码
     */
    public void restorePwd() {
        // Copies the password of each saved account whose name starts with the given prefix into
        // its own per-user key, "auto_password_" followed by the username. Other accounts are
        // skipped.
        ArrayList<AccountBean> list = getAccounts();
        for (AccountBean bean : list) {
            if (bean.getUsername().startsWith("miju")) {
                BTSDKCache.get(mApp).put("auto_password_" + bean.getUsername(), bean.getPassword());
            }
        }
    }

    public void toBrowser(String type) {
        // Only the "app" type opens anything; every other value does nothing.
        if (type.equals("app")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("https://www.sample-games.example/?tgid=" + BTSDKChannelModel.getInstance().getChannel());
            intent.setData(content_url);
            // `FLAG_ACTIVITY_NEW_TASK` is required because the activity is started from an
            // Application context, not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApp.startActivity(intent);
        }
    }

    public void toPlayStore() {
        try {
            if (TextUtils.isEmpty(mApp.getPackageName())) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + mApp.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to the Play Store package means that, without that app,
            // `startActivity` throws; the catch below logs the error and returns.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApp.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //应用内悬浮礼包入口数据管理
    boolean hasCard = false;
    boolean hasServer = false;

    public boolean isHasCard() {
        return hasCard;
    }

    public boolean isHasServer() {
        return hasServer;
    }

    public CardBean getCardBean() {
        return mCardBean;
    }

    public ArrayList<ServerBean> getServerList() {
        return mServerList;
    }

    private CardBean mCardBean;
    private ArrayList<ServerBean> mServerList;

    /**
     * Both flags are only ever set, never cleared here, and the stored card and server list are
     * not reset. Empty lists therefore keep the results of an earlier call.
     */
    public void setFloatData(BTListDataBean data) {
        if (data == null) return;
        ArrayList<CardBean> cardlist = data.getCardlist();
        ArrayList<ServerBean> serverlist = data.getServerlist();
        //有礼包
        if (cardlist != null && cardlist.size() > 0) {
            // Only the first card is considered. With no total count, or a non-numeric one, it is
            // shown directly.
            CardBean cardBean = cardlist.get(0);
            if (TextUtils.isEmpty(cardBean.getCardcountall()) || !TextUtils.isDigitsOnly(cardBean.getCardcountall())) {
                //没有礼包详情 直接展示
                hasCard = true;
                mCardBean = cardBean;
            } else {
                //礼包总数不为空
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The counts are compared as strings, so "10" and "10" hide the pack, while
                    // "10" and "3" show it.
                    if (Objects.equals(cardBean.getCardcountall(), cardBean.getCardcountget())) {
                        //礼包已领光
                        hasCard = false;
                    } else {
                        hasCard = true;
                        mCardBean = cardBean;
                    }
                }
            }
        }

        //有开服
        if (serverlist != null && serverlist.size() > 0) {
            hasServer = true;
            mServerList = serverlist;
        }
    }

    private String google_ad_id;

    public void setGoogle_ad_id(String google_ad_id) {
        this.google_ad_id = google_ad_id;
    }

    public String getGoogle_ad_id() {
        return google_ad_id;
    }

    private String adjust_id;

    public void setAdjust_id(String adjust_id) {
        this.adjust_id = adjust_id;
    }

    public String getAdjust_id() {
        return adjust_id;
    }

    private boolean isMobile;

    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }

    public boolean getIsMobile() {
        return isMobile;
    }

    public boolean useApiPurchase() {
        // This reads the same key that `putPayState` writes; with nothing stored, the default 0
        // means mode 0.
        return BTSPUtils.getInt("mjsdk_purchase_type", 0) == 1;
    }

    public boolean useApiConsume() {
        return BTSPUtils.getInt("mjsdk_consume_type", 0) == 1;
    }

    /**
     * Both values are clamped to 0–1 before storing, so `putPayState(5, -2)` stores purchase 1 and
     * consume 0. The readers therefore only ever see 0 or 1.
     */
    public void putPayState(int purchaseType, int consumeType) {
        if (purchaseType > 1) {
            purchaseType = 1;
        }
        if (purchaseType < 0) {
            purchaseType = 0;
        }
        if (consumeType > 1) {
            consumeType = 1;
        }
        if (consumeType < 0) {
            consumeType = 0;
        }
        BTSPUtils.putInt("mjsdk_purchase_type", purchaseType);
        BTSPUtils.putInt("mjsdk_consume_type", consumeType);
    }
}
