/*
 * Entry point of the SDK: a lazily created singleton that validates the init arguments, sets up
 * Firebase and Google sign-in once per process, and then hands the server init to MjHttpManager.
 * Login is refused until isInitOk is true, and pay is refused until checkLogin reports a logged-in
 * user. The activity, game id and flags all live on the single instance and are shared across
 * calls. A float button is attached to the current activity's content frame and is re-shown on
 * resume while the user is logged in.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.quanonor.sdk.R;
import com.quanonor.sdk.callback.BTPageResult;
import com.quanonor.sdk.callback.InitCallback;
import com.quanonor.sdk.callback.LoginCallback;
import com.quanonor.sdk.callback.PayCallback;
import com.quanonor.sdk.model.bean.BTPayParams;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.quanonor.sdk.ui.BTFloatView;
import com.quanonor.sdk.ui.BTUserCenterActivity;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKNetWorkUtils;

public class BTSDKApi {

    Activity mActivity;
    String mPid ;
    boolean isInitOk = false;
    private boolean isInitThirdSDKOk = false;
    private boolean ignored = false;
    private BTFloatView mFloatView;

    private static BTSDKApi mInstance;
    /**
     * Creates the instance on first use; the second null test inside the lock stops two threads
     * that both passed the outer test from each constructing one.
     */
    public static BTSDKApi getInstance() {
        if (mInstance == null) {
            synchronized (BTSDKApi.class) {
                if (mInstance == null) {
                    mInstance = new BTSDKApi();
                }
            }
        }
        return  mInstance;
    }

    private BTSDKApi() {


    }
    String mGameId ;
    FirebaseAuth mFirebaseAuth;
    GoogleApiClient mGoogleApiClient;
    private BTPageResult mBTPageResult;
    /**
     * Each check reports failure through cb and returns before any state is stored. The isEmpty
     * checks come first because TextUtils.isDigitsOnly returns true for an empty string, so ""
     * would otherwise pass. A value such as "12a" fails the digits check.
     */
    public void initSDK(Activity activity, String pid, String gameid, String appkey, InitCallback cb){
        if ( activity == null ){
            cb.onResult(false, "activity 为空");
            return;
        }

        if ( TextUtils.isEmpty(pid) ){
            cb.onResult(false, "参数pid错误");
            return;
        }

        if ( !TextUtils.isDigitsOnly(pid) ){
            cb.onResult(false, "参数pid错误");
            return;
        }

        if ( TextUtils.isEmpty(gameid) ){
            cb.onResult(false, "参数gameid错误");
            return;
        }

        if ( !TextUtils.isDigitsOnly(gameid) ){
            cb.onResult(false, "参数gameid错误");
            return;
        }

        if ( TextUtils.isEmpty(appkey) ){
            cb.onResult(false, "参数appkey错误");
            return;
        }

        mActivity = activity;
        mGameId = gameid ;
        mPid = pid;
        // The channel is "996" followed by the game id, so gameid "123" gives "996123".
        BTSDKChannelModel.getInstance().setChannel("996"+ mGameId);

        // The network is checked only after the activity and ids are stored, so those fields stay
        // set even when this path reports failure.
        if (!BTSDKNetWorkUtils.isAvailable(activity)){
            BTLogUtils.log("无网络可用");
            cb.onResult(false, "网络不可用");
            return;
        }

        // The third-party setup and the result-callback fetch run on every call; each returns
        // early or uses its cache on a repeat call.
        initThirdSDK();

        getActivityResultCallback();

        // isInitOk is not set in this class; once it is true, a repeat call reports success
        // without another server init.
        if( isInitOk ){
            BTLogUtils.log("SDK已经初始化无需重新初始化");
            cb.onResult(true, "sdk已经初始化，无需重新初始化");
            return;
        }

        // cb is passed on, and the init outcome is reported from MjHttpManager.
        MjHttpManager.getInstance().initHttpApi( pid, appkey, cb);

    }

    /**
     * Guarded by isInitThirdSDKOk so it runs once. It builds the Google client with mActivity, so
     * it relies on initSDK having stored the activity first.
     */
    private void initThirdSDK() {
        if (isInitThirdSDKOk){
            return;
        }

        FirebaseAnalytics.getInstance(BTSDKModel.getInstance().getApp());

        mFirebaseAuth = FirebaseAuth.getInstance();

        mFirebaseAuth.getCurrentUser();

        String googleAuth = "" ;

        // Reads the web client id from the manifest meta-data key default_web_client_id; if the
        // package lookup throws NameNotFoundException, the empty default is used.
        try {
            ApplicationInfo ai = BTSDKModel.getInstance().getApp().getPackageManager().getApplicationInfo(BTSDKModel.getInstance().getApp().getPackageName(), PackageManager.GET_META_DATA);
            googleAuth = ai.metaData.getString("default_web_client_id");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleAuth)
                .requestEmail()
                .build();
        // The connection callbacks only log.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        BTLogUtils.log("onConnected: bundle " + bundle);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        BTLogUtils.log("onConnectionSuspended:  " + i);
                    }
                })
                .build();

        // Set only after the builds finish, so if an exception is thrown during setup the flag
        // stays false and a later call tries again.
        isInitThirdSDKOk = true;



    }

    /**
     *  判断登录状态
     */
    boolean checkLogin(){
        // The login state is held by MjHttpManager.
        return MjHttpManager.getInstance().checkLogin();
    }

    /**
     * Shows item_popup over the activity's root view at the left edge, vertically centred. The
     * last constructor argument makes the popup focusable.
     */
    public void showPoPupwindow(Activity activity) {
        //设置contentView
        View contentView = LayoutInflater.from(activity).inflate(R.layout.item_popup, null, false);
        ImageView iv = contentView.findViewById(R.id.iv);
        final PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popWindow.setTouchable(true);

        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                //返回false不拦截事件，外部点击事件也可以穿透
            }
        });

        //如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View decorView = activity.getWindow().getDecorView();

        // The popup is shown only if the window has a decor view.
        if (decorView != null) {
            View rootView = decorView.getRootView();
            popWindow.showAtLocation(rootView, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    /**
     * Returns without doing anything for a null or finishing activity, or when the meta-data flag
     * MJSDK_FLOAT_SHOW is false. If the key is absent, it defaults to true and the float is shown.
     */
    public void showFloat(Activity activity) {

        if (activity == null){
            return;
        }

        if (activity.isFinishing()){
            return;
        }

        boolean isShow = true;
        try {
            ApplicationInfo ai = BTSDKModel.getInstance().getApp().getPackageManager().getApplicationInfo(BTSDKModel.getInstance().getApp().getPackageName(), PackageManager.GET_META_DATA);
            isShow = ai.metaData.getBoolean("MJSDK_FLOAT_SHOW", true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!isShow){
            return;
        }

        FrameLayout contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Any earlier float view is removed before a new one replaces it. A removal error is
        // ignored, and the reference is cleared either way, so only one view is tracked.
        if (mFloatView != null){
            try {
                contentParent.removeView(mFloatView);
            } catch ( Exception e){
                // ignored
            }finally {
                mFloatView = null;
            }
        }

        mFloatView = new BTFloatView(activity, null);
        // A click opens the user center only while the user is logged in.
        mFloatView.setOnClickListener((view)->{
            if (checkLogin())
                activity.startActivity(new Intent(activity, BTUserCenterActivity.class));
        });

        if (mFloatView != null) {
            // The runnable reads the field when it runs 600 ms later, so it updates whichever
            // float view is current at that time.
            mFloatView.postDelayed(() -> {
                if (mFloatView != null) {
                    mFloatView.setImageResource();
                }
            }, 600);
        }
        try {
            contentParent.addView(mFloatView);
        } catch ( Exception e){
            // ignored
        }
    }
    /**
     * Only hides the view; it stays attached until the next showFloat call replaces it.
     */
    public void   hideFloat(){
        if (mFloatView != null)
            mFloatView.setVisibility(View.GONE);
    }

    /**
     * Both float setters do nothing until showFloat has created a view.
     */
    void setFloatNormal(int isNewUser){
        if (mFloatView != null)
            mFloatView.showNormal(isNewUser);
    }
    void setFloatShowRecharge(){
        if (mFloatView != null)
            mFloatView.showRecharge();
    }
    public void checkOrders(){
        BillingApiHelper.checkOrder();
    }



    /**
     * One ignoreResume call skips exactly one onResume, because the flag is cleared here.
     * Otherwise billing reconnects and the float is re-shown if the user is logged in.
     */
    public void onResume(Activity activity){

        if ( ignored ){
            ignored = false;
            return;
        }

        BillingApiHelper.reconnect(activity);

            if (checkLogin())
                showFloat(activity);

    }

    public void ignoreResume() {
        ignored = true;
    }

    public void onGameStart(Activity activity){
        BillingApiHelper.onGameStart(activity);
    }

    public void onGameStop() {
        BillingApiHelper.onGameStop();
    }

    boolean isLoginging = false;
    /**
     * Rejects the call if the SDK is not initialized, the activity is null, or a login is already
     * marked in progress, with empty strings in the other callback slots. isLoginging is
     * package-private and is not reset in this class.
     */
    public void login( Activity activity, LoginCallback cb) {

        if ( !isInitOk ){
            cb.onResult(false, "","","", "尚未完成初始化,请初始化成功之后再登录");
            return;
        }

        if ( activity == null ){
            cb.onResult(false, "","","", "activity 为空");
            return;
        }

        if (isLoginging){
            cb.onResult(false, "","","", "请勿重复发起登录");
            return;
        }
        isLoginging = true;
        // The Firebase session is signed out first, so each login flow starts with no Firebase
        // user.
        FirebaseAuth.getInstance().signOut();

        mActivity = activity;
        BTSDKLoginModel.getInstance().login(activity, cb);
    }
    /**
     * payParams, extendsinfo and servername are required. role_id, role_name and serverid are
     * defaulted to "0", "default" and "0" on the caller's object itself, so an empty role_name
     * comes back as "default".
     */
    public void pay(Activity activity, String productid, BTPayParams payParams, PayCallback callback){


        if ( payParams == null ){
            callback.onResult(false, "参数为空");
            return;
        }

        if ( TextUtils.isEmpty(payParams.getExtendsinfo()) ){
            callback.onResult(false, "extendsinfo 字段为空，建议使用 订单号等唯一值");
            return;
        }

        if ( TextUtils.isEmpty(payParams.getRole_id()) ){
            payParams.setRole_id("0");
        }

        if ( TextUtils.isEmpty(payParams.getRole_name())){
            payParams.setRole_name("default");
        }

        if ( TextUtils.isEmpty(payParams.getServerid())){
            payParams.setServerid("0");
        }

        if ( TextUtils.isEmpty(payParams.getServername())){
            callback.onResult(false, "servername 字段为空，请使用字符串类型");
            return;
        }

        boolean isLogin = checkLogin();
        if ( isLogin ){

            if ( activity != null ){
                // The pay flow runs on the given activity's UI thread, and its result is reported
                // through callback by BTSDKPayModel.
                activity.runOnUiThread(()->{
                    BTSDKPayModel.getInstance().pay( activity, productid, payParams, callback);
                });
            } else {
                callback.onResult(false, "activity 为空");
            }

        } else {

            callback.onResult(false, "未登录");

        }

    }

    /**
     * Cached after the first non-null result; if BTSDKLoginModel returns null, it is asked again
     * on the next call.
     */
    public BTPageResult getActivityResultCallback() {

        if ( mBTPageResult == null ){
            mBTPageResult = BTSDKLoginModel.getInstance().getActivityResultCallback();
        }

        return mBTPageResult;
    }
}
