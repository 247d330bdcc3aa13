// Stand-in for the U8 framework's core, the host that loads a channel's plug-ins. It reads its
// settings from the app's assets (u8_developer_config.properties), builds the user and pay plug-ins
// the settings name (U8_USER_PLUGIN, U8_PAY_PLUGIN) by reflection, routes the game's calls to them,
// passes their results on to the game's U8InitListener and forwards activity lifecycle calls to the
// registered ActivityCallbackAdapters.
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class U8SDK {
    private static final String TAG = "U8SDK";
    private static U8SDK instance;

    private Application application;
    private Activity context;
    private SDKParams sdkParams;
    private U8InitListener listener;
    private U8UserAdapter userPlugin;
    private U8PayAdapter payPlugin;
    private PayParams payParams;
    private int orderCount = 0;
    private final Map<String, Integer> userIDs = new HashMap<String, Integer>();
    private final List<UserExtraData> submittedData = new ArrayList<UserExtraData>();
    private final List<ActivityCallbackAdapter> activityCallbacks = new CopyOnWriteArrayList<ActivityCallbackAdapter>();

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /**
     * Called by U8Application when the app starts.
     */
    public void onAppCreate(Application app) {
        this.application = app;
    }

    /**
     * Builds the plug-ins anew on every call: the user plug-in starts the channel's init as it is
     * built and reports through onResult. Callbacks registered by earlier plug-ins are dropped.
     */
    public void init(Activity activity, U8InitListener listener) {
        this.context = activity;
        this.listener = listener;
        if (sdkParams == null) {
            sdkParams = new SDKParams(activity);
        }
        activityCallbacks.clear();
        payPlugin = (U8PayAdapter) buildPlugin("U8_PAY_PLUGIN");
        userPlugin = (U8UserAdapter) buildPlugin("U8_USER_PLUGIN");
        if (userPlugin == null) {
            onResult(2, "no user plug-in");
        }
    }

    private Object buildPlugin(String key) {
        String className = sdkParams.getString(key);
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            return Class.forName(className.trim()).getConstructor(Activity.class).newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "plug-in " + className + " not built", e);
            return null;
        }
    }

    public Activity getContext() {
        return context;
    }

    /**
     * The app U8Application recorded, else the app of the activity given to init.
     */
    public Application getApplication() {
        if (application == null && context != null) {
            return context.getApplication();
        }
        return application;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * Replaces the settings read from the assets; null makes the next init read them again.
     */
    public void setSDKParams(SDKParams params) {
        this.sdkParams = params;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallbacks.add(callback);
    }

    /**
     * Codes from the plug-ins: 1/2 init, 5 login failed, 10/11 pay (with the current order id);
     * any other code goes to the listener's onResult.
     */
    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult " + code + " " + msg);
        if (listener == null) {
            return;
        }
        switch (code) {
            case 1:
            case 2:
                listener.onInitResult(code, msg);
                break;
            case 5:
                listener.onLoginResult(code, null);
                break;
            case 10:
            case 11:
                listener.onPayResult(code, payParams == null ? null : payParams.getOrderID());
                break;
            default:
                listener.onResult(code, msg);
        }
    }

    /**
     * A plug-in's login result, JSON with "username" and "token". The user gets a host user id,
     * the same for the same username; a result without a username is a failed login (5).
     */
    public void onLoginResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String username = json.getString("username");
            String token = json.isNull("token") ? null : json.getString("token");
            Integer userID = userIDs.get(username);
            if (userID == null) {
                userID = userIDs.size() + 1;
                userIDs.put(username, userID);
            }
            if (listener != null) {
                listener.onLoginResult(4, new UToken(userID, username, token));
            }
        } catch (JSONException e) {
            onResult(5, "login result unreadable: " + result);
        }
    }

    public void login() {
        if (userPlugin != null && userPlugin.isSupportMethod("login")) {
            userPlugin.login();
        }
    }

    public void switchLogin() {
        if (userPlugin != null && userPlugin.isSupportMethod("switchLogin")) {
            userPlugin.switchLogin();
        }
    }

    public void logout() {
        if (userPlugin != null && userPlugin.isSupportMethod("logout")) {
            userPlugin.logout();
        }
    }

    /**
     * Every submit is kept (see getSubmittedData), then handed to the user plug-in.
     */
    public void submitExtraData(UserExtraData data) {
        submittedData.add(data);
        if (userPlugin != null && userPlugin.isSupportMethod("submitExtraData")) {
            userPlugin.submitExtraData(data);
        }
    }

    /**
     * Gives the pay a fresh order id, then hands it to the pay plug-in; with none, the pay fails (11).
     */
    public void pay(PayParams params) {
        orderCount++;
        params.setOrderID("U8" + System.currentTimeMillis() + orderCount);
        this.payParams = params;
        if (payPlugin != null && payPlugin.isSupportMethod("pay")) {
            payPlugin.pay(params);
        } else {
            onResult(11, "no pay plug-in");
        }
    }

    /**
     * A user plug-in that supports "exit" shows its own exit; else the game's listener is told.
     */
    public void exit(U8ExitListener exitListener) {
        if (userPlugin != null && userPlugin.isSupportMethod("exit")) {
            userPlugin.exit();
        } else if (exitListener != null) {
            exitListener.onGameExit();
        }
    }

    /**
     * The last pay handed on, with its order id.
     */
    public PayParams getPayParams() {
        return payParams;
    }

    /**
     * All data submitted through the host, in order.
     */
    public List<UserExtraData> getSubmittedData() {
        return submittedData;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onStart();
        }
    }

    public void onRestart() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onRestart();
        }
    }

    public void onResume() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onResume();
        }
    }

    public void onPause() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onPause();
        }
    }

    public void onStop() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onStop();
        }
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onDestroy();
        }
    }
}
