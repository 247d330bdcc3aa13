/*
 * Connects the U8 framework to the BTSDKApi channel SDK through one shared instance, so the init
 * flag and the stored login data last between calls. initSDK reads three keys from SDKParams and
 * starts the channel's init. It also registers an activity callback that forwards lifecycle events
 * and activity results to BTSDKApi. Each outcome reaches U8SDK through a callback with a numeric
 * code: 1 or 2 for init, 5 for login failure, and 10 or 11 for pay. login works only after init
 * has reported success. pay copies PayParams fields into BTPayParams.
 */
package com.u8.sdk;

import android.content.Intent;
import android.util.Log;

import com.quanonor.sdk.agent.BTSDKApplicationAgent;
import com.quanonor.sdk.callback.InitCallback;
import com.quanonor.sdk.callback.LoginCallback;
import com.quanonor.sdk.callback.PayCallback;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.bean.BTPayParams;

import org.json.JSONObject;

public class MiJuGoogleSDK {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static MiJuGoogleSDK instance;
    private String token;
    private String username;
    /**
     * Set to true only in the init callback's success branch, so login reports code 5 while init
     * is failed or still pending.
     */
    private boolean isInited = false;

    public static MiJuGoogleSDK getInstance(){
        if(instance == null){
            instance = new MiJuGoogleSDK();
        }
        return instance;
    }

    /**
     * Exceptions thrown while reading the params or calling the channel are reported as code 2,
     * "init failed". The callback reports the asynchronous result on its own.
     */
    public void initSDK(SDKParams data){
        try {
            // The BT layer's app-level setup runs where the channel plug-in starts, before its init.
            BTSDKApplicationAgent.init(U8SDK.getInstance().getApplication());
            String pid = data.getString("MJ_GOOGLE_PID");
            String appKey = data.getString("MJ_GOOGLE_APPKEY");
            String gameid = data.getString("MJ_GOOGLE_GAMEID");
            BTSDKApi.getInstance().initSDK(U8SDK.getInstance().getContext(), pid, gameid, appKey, new InitCallback() {
                @Override
                public void onResult(boolean success, String result) {
                    if(success){
                        Log.d("U8SDK", "channel sdk init success");
                        isInited = true;
                        U8SDK.getInstance().onResult(1, "init success");
                    }else{
                        Log.d("U8SDK", "channel sdk init failed");
                        U8SDK.getInstance().onResult(2, "init failed");
                    }
                }
            });

            // Activity events from U8SDK are forwarded to BTSDKApi. onRestart makes the same
            // onGameStart call as onStart.
            U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    // The channel's result handler is fetched on each result and receives the
                    // request code, result code and intent unchanged.
                    BTSDKApi.getInstance().getActivityResultCallback().onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    BTSDKApi.getInstance().onGameStart(U8SDK.getInstance().getContext());
                }

                @Override
                public void onRestart() {
                    super.onRestart();
                    BTSDKApi.getInstance().onGameStart(U8SDK.getInstance().getContext());
                }

                @Override
                public void onResume() {
                    BTSDKApi.getInstance().onResume(U8SDK.getInstance().getContext());
                }

                @Override
                public void onStop() {
                    BTSDKApi.getInstance().onGameStop();
                }
            });

        } catch (Exception e) {
            U8SDK.getInstance().onResult(2, "init failed");
            e.printStackTrace();
        }
    }

    /**
     * Requires a successful init first, which isInited records. Otherwise code 5 is reported and
     * no channel call is made.
     */
    public void login(){
        if(!isInited){
            U8SDK.getInstance().onResult(5, "google channel not init finish");
            return;
        }
        try {
            BTSDKApi.getInstance().login(U8SDK.getInstance().getContext(), new LoginCallback() {
                @Override
                public void onResult(boolean success, String username, String token, String uid, String result) {
                    if(success){
                        Log.d("U8SDK", "channel sdk login success. username:" + username);
                        try {
                            MiJuGoogleSDK.this.username = username;
                            MiJuGoogleSDK.this.token = token;

                            // The login result passed to U8SDK is a JSON string, for example
                            // {"username":"a","token":"t"}; uid and the result message are not
                            // included. If building it throws, only the stack trace is printed and
                            // U8SDK gets no result.
                            JSONObject json = new JSONObject();
                            json.put("username", username);
                            json.put("token", token);
                            U8SDK.getInstance().onLoginResult(json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        Log.d("U8SDK", "channel sdk login failed. msg :" + result);
                        U8SDK.getInstance().onResult(5, "login failed");
                    }
                }
            });

        } catch (Exception e) {
            U8SDK.getInstance().onResult(5, "login failed." + e.getMessage());
            e.printStackTrace();
        }
    }

    public void submitGameData(UserExtraData data){
        // nothing is reported to the channel for enter-game (3) or level-up (4) events
        if(data.getDataType() == 3
                || data.getDataType() == 4){
        }
    }

    /**
     * The channel's success and failure map to codes 10 and 11. An exception thrown before or
     * during the call also reports 11, with its message appended.
     */
    public void pay(final PayParams data){
        try {
            BTPayParams params = new BTPayParams();
            // The U8 order ID is sent in the extends-info field, and the product ID is passed to
            // the channel's pay call separately.
            params.setExtendsinfo(data.getOrderID());
            params.setServerid(data.getServerId());
            params.setServername(data.getServerName());
            params.setRole_id(data.getRoleId());
            params.setRole_name(data.getRoleName());
            BTSDKApi.getInstance().pay(U8SDK.getInstance().getContext(), data.getProductId(), params, new PayCallback() {
                @Override
                public void onResult(boolean success, String result) {
                    if(success){
                        U8SDK.getInstance().onResult(10, "pay success");
                    }else{
                        U8SDK.getInstance().onResult(11, "pay failed");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            U8SDK.getInstance().onResult(11, "pay failed." + e.getMessage());
        }
    }

}
