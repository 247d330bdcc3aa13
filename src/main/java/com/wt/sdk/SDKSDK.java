/*
 * Connects the game's WTSDK layer to the U8Platform SDK through one singleton that holds the
 * activity, the configuration and the session flags. initSDK must run first: it stores the
 * activity, reads the parameters, registers a lifecycle adapter and starts platform init, and a
 * successful init sets isInit. Login, logout, exit, pay, switchLogin and submitExtendData check
 * isInit, and pay, logout and submitExtendData also check isLogin; when a check fails they return
 * without notice. A platform login result goes to a server check through LoginTask, and only a
 * state of 1 there sets isLogin and forwards the response to WTSDK. Payment first gets an order
 * from the server through PayTask, then passes it to the platform with a composite extension
 * string.
 */
package com.wt.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.u8.sdk.PayParams;
import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8Order;
import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.UToken;
import com.wt.sdk.interfaces.ExitIAPListener;
import com.wt.sdk.net.LoginTask;
import com.wt.sdk.net.OnTaskStatusListener;
import com.wt.sdk.net.PayTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flags that one callback sets are read by later calls on this same instance, so every entry point
 * goes through getInstance.
 */
public class SDKSDK {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SDKSDK s_instance = null;
    private static final String TAG = "SDKSDK";
    private static String yjChannelId = "";
    private String GameKey;
    private Activity mActivity;
    /**
     * Filled from the notifyUrl parameter and given to every platform order as its notify URL. It
     * stays empty if initSDK received null params.
     */
    private String payURL = "";
    private int WT_AppID = 0;
    private String WT_AppKey;
    private String ProductKey;
    /**
     * Added to the data object of the login response before that response is forwarded, so WTSDK
     * gets the channel together with the session.
     */
    private int WT_ChannelID = 0;
    /**
     * Platform user ID from the last platform login. It goes into both the login check extension
     * and each order's extension string.
     */
    private String sdkuserID = "";
    /**
     * Set only by an init result of code 1. It gates login, logout, exit, pay, switchLogin and
     * submitExtendData.
     */
    private boolean isInit = false;
    /**
     * True only after the server login check returns state 1. It is cleared by logout, by a
     * platform logout and by a failed check.
     */
    private boolean isLogin = false;
    /**
     * Set by switchLogin and cleared by the next successful login check, which then calls
     * onSwitchAccount instead of onLoginResult.
     */
    private boolean isSwitchAccount = false;
    private String gameName = "大明东厂";
    /**
     * First set from the platform token's user ID, then replaced by sdkUserID from the server
     * check response, whatever state that response has.
     */
    private String userId = "";

    public static SDKSDK getInstance() {
        if (s_instance == null) {
            s_instance = new SDKSDK();
        }
        return s_instance;
    }

    /**
     * The order matters: the activity must be stored before initSDKSDK, because every init, login
     * and pay callback uses mActivity for toasts or platform calls.
     */
    public void initSDK(Activity act, SDKParams params) {
        this.mActivity = act;
        parseSDKParams(params);
        setActivityCallBack();
        initSDKSDK(this.mActivity);
    }

    /**
     * With null params every setting keeps its default: zero IDs, an empty notify URL and null
     * keys.
     */
    private void parseSDKParams(SDKParams params) {
        if (params != null) {
            this.WT_AppID = params.getInt("WT_AppID");
            this.WT_AppKey = params.getString("WT_AppKey");
            this.WT_ChannelID = params.getInt("WT_ChannelID");
            this.payURL = params.getString("notifyUrl");
            this.GameKey = params.getString("GameKey");
        }
    }

    /**
     * Registers a lifecycle adapter with WTSDK. Each override only calls the adapter's own method,
     * so no lifecycle event adds behaviour here.
     */
    private void setActivityCallBack() {
        WTSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onDestroy() {
                super.onDestroy();
            }

            @Override
            public void onPause() {
                super.onPause();
            }

            @Override
            public void onResume() {
                super.onResume();
            }

            @Override
            public void onCreate() {
                super.onCreate();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
            }

            @Override
            public void onRestart() {
                super.onRestart();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onStop() {
                super.onStop();
            }
        });
    }

    /**
     * Does nothing unless init succeeded. The platform decides whether onGameExit runs; when it
     * does, a cancelable dialog lets the player stay (the positive button takes no action) or quit
     * (the neutral button).
     */
    public void exit(ExitIAPListener exitListener) {
        if (this.isInit) {
            U8Platform.getInstance().exitSDK(new U8ExitListener() {
                @Override
                public void onGameExit() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SDKSDK.this.mActivity);
                    dialogBuilder.setTitle("退出确认");
                    dialogBuilder.setMessage("主公，现在还早，要不要再玩一会？");
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialogBuilder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SDKSDK.this.mActivity.finish();
                            // Ends the process right after finish(), without waiting for the
                            // activity to be torn down.
                            System.exit(0);
                        }
                    });
                    dialogBuilder.show();
                }
            });
        }
    }

    /**
     * Does not check isInit itself; login() checks it before calling. The platform login is posted
     * to the UI thread, so this method can be called from any thread.
     */
    public void goLogin() {
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(SDKSDK.TAG, "SDK login===============222222");
                U8Platform.getInstance().login(SDKSDK.this.mActivity);
            }
        });
    }

    /**
     * This one listener receives every later platform event (init, login, pay, logout and account
     * switch), and these callbacks update the session fields.
     */
    public void initSDKSDK(Activity context) {
        Log.e(TAG, "=============SDK初始化=========");
        U8Platform.getInstance().init(context, new U8InitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                Log.e(SDKSDK.TAG, "=============SDK初始化成功=========");
                Log.e(SDKSDK.TAG, "init result.code:" + code);
                // Code 1 marks init as done. Code 2 shows a toast and starts another init with
                // this same listener, so each failure leads to another attempt. Any other code is
                // ignored.
                switch (code) {
                    case 1:
                        Toast.makeText(SDKSDK.this.mActivity, "初始化成功", Toast.LENGTH_LONG).show();
                        SDKSDK.this.isInit = true;
                        return;
                    case 2:
                        Toast.makeText(SDKSDK.this.mActivity, "初始化失败", Toast.LENGTH_LONG).show();
                        // retry initialization with the same listener
                        U8Platform.getInstance().init(SDKSDK.this.mActivity, this);
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onResult(int code, String msg) {
            }

            @Override
            public void onLoginResult(int code, UToken uToken) {
                // Code 4 carries the token. Its user ID, SDK user ID and token are joined with *+*
                // and sent for the server check, so user 12, SDK user "u9" and token "t" give
                // "12*+*u9*+*t". Code 5 only shows a toast. isLogin does not change until the
                // check answers.
                switch (code) {
                    case 4:
                        Log.e(SDKSDK.TAG, "============userId=========" + uToken.getUserID());
                        SDKSDK.this.sdkuserID = uToken.getSdkUserID();
                        Log.e(SDKSDK.TAG, "============sdkuserID=========" + SDKSDK.this.sdkuserID);
                        Log.e(SDKSDK.TAG, "============token=========" + (uToken.getToken() != null ? "<hidden>" : "null"));
                        SDKSDK.this.userId = String.valueOf(uToken.getUserID());
                        SDKSDK.this.sdkLoginCheck(SDKSDK.this.userId + "*+*" + SDKSDK.this.sdkuserID + "*+*" + uToken.getToken());
                        return;
                    case 5:
                        Toast.makeText(SDKSDK.this.mActivity, "登录失败", Toast.LENGTH_LONG).show();
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onPayResult(int code, String orderID) {
                Log.e(SDKSDK.TAG, "pay result. code==" + code);
                // Each handled code only shows a toast (10 success, 11 failure, 33 cancel, 34
                // unknown error). No session or order state changes here.
                switch (code) {
                    case 10:
                        Toast.makeText(SDKSDK.this.mActivity, "支付成功", Toast.LENGTH_LONG).show();
                        return;
                    case 11:
                        Toast.makeText(SDKSDK.this.mActivity, "支付失败", Toast.LENGTH_LONG).show();
                        return;
                    case 33:
                        Toast.makeText(SDKSDK.this.mActivity, "支付取消", Toast.LENGTH_LONG).show();
                        return;
                    case 34:
                        Toast.makeText(SDKSDK.this.mActivity, "未知错误", Toast.LENGTH_LONG).show();
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onSinglePayResult(int code, U8Order order) {
                // Uses the same toast mapping as onPayResult; the order argument is not read.
                switch (code) {
                    case 10:
                        Toast.makeText(SDKSDK.this.mActivity, "支付成功", Toast.LENGTH_LONG).show();
                        return;
                    case 11:
                        Toast.makeText(SDKSDK.this.mActivity, "支付失败", Toast.LENGTH_LONG).show();
                        return;
                    case 33:
                        Toast.makeText(SDKSDK.this.mActivity, "支付取消", Toast.LENGTH_LONG).show();
                        return;
                    case 34:
                        Toast.makeText(SDKSDK.this.mActivity, "未知错误", Toast.LENGTH_LONG).show();
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onProductQueryResult(List<ProductQueryResult> results) {
                Log.e(SDKSDK.TAG, results.toString());
            }

            @Override
            public void onLogout() {
                Log.e(SDKSDK.TAG, "onLogout回调==========");
                // After a platform logout, login restarts at once. The result arrives through
                // onLoginResult; until it is checked, the session counts as logged out.
                SDKSDK.this.isLogin = false;
                U8Platform.getInstance().login(SDKSDK.this.mActivity);
            }

            @Override
            public void onDestroy() {
            }

            // Ignores the given token and runs a normal platform login whose result passes through
            // onLoginResult and the server check. The isSwitchAccount flag is not set here, so the
            // check reports onSwitchAccount only if switchLogin set it.
            @Override
            public void onSwitchAccount(UToken uToken) {
                Log.e(SDKSDK.TAG, "onSwitchAccount回调==========");
                U8Platform.getInstance().login(SDKSDK.this.mActivity);
            }
        });
    }

    /**
     * Works as a toggle: when already logged in it calls logout, which starts a new login prompt
     * itself; otherwise it starts a login. Nothing happens before init succeeds.
     */
    public void login() {
        Log.e(TAG, "SDK login==========00：" + this.isInit + "===isLogin:" + this.isLogin);
        if (this.isInit) {
            if (this.isLogin) {
                logout();
            } else {
                goLogin();
            }
        }
    }

    /**
     * isLogin is cleared inside the posted runnable, so it stays true until the UI thread runs
     * that runnable.
     */
    public void logout() {
        if (this.isInit && this.isLogin) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(SDKSDK.TAG, "SDK logout===============222222");
                    U8Platform.getInstance().logout();
                    SDKSDK.this.isLogin = false;
                    Log.e(SDKSDK.TAG, "SDK logout===============333333");
                    // Logout is always followed by a fresh login prompt, and only its checked
                    // result logs in again.
                    U8Platform.getInstance().login(SDKSDK.this.mActivity);
                }
            });
        }
    }

    /**
     * Returns without notice unless both initialized and logged in. PayTask first gets an order ID
     * from the server. Only a response with state 1 leads to a platform payment, and any other
     * state ends with no callback.
     */
    public void pay(Activity act, PayParam payParam) {
        if (this.isInit && this.isLogin) {
            // The task uses the activity passed in, while the platform payment below always uses
            // the stored mActivity.
            PayTask payTask = new PayTask(act, payParam);
            payTask.setOnTaskStatusListener(new OnTaskStatusListener<String>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onProgressUpdate(Void... values) {
                }

                @Override
                public void onPostExecute(String jString) {
                    try {
                        JSONObject jObj = new JSONObject(jString);
                        if (jObj.getInt("state") == 1) {
                            JSONObject data = jObj.getJSONObject("data");
                            String orderID = data.getString("orderID");
                            int payCoin = payParam.getRewardCount();
                            // getMoney is divided by 100 to give the platform price, so 600
                            // becomes 6.0.
                            double price = payParam.getMoney() / 100.0d;
                            Log.e(SDKSDK.TAG, "pay参数==Price===" + price);
                            String serverID = payParam.getServerId();
                            String serverName = payParam.getServerName();
                            String roleID = payParam.getRoleId();
                            String roleName = payParam.getRoleName();
                            int roleLevel = payParam.getRoleLevel();
                            String vipLevel = payParam.getVip();
                            // Fields are joined with ++, with a fixed 1 before the server order
                            // ID: puId 7, SDK user "u9", role "r1", server "s2", product "p3" and
                            // order "o5" give "7++u9++r1++s2++p3++1++o5".
                            String cpOrderID = String.valueOf(payParam.getPuId()) + "++" + SDKSDK.this.sdkuserID + "++" + payParam.getRoleId() + "++" + payParam.getServerId() + "++" + payParam.getProductId() + "++1" + "++" + orderID;
                            PayParams params = new PayParams();
                            params.setBuyNum(1);
                            params.setCoinNum(payCoin);
                            params.setExtension(cpOrderID);
                            params.setPrice(price);
                            // The platform product ID comes from getProductIdx, while the
                            // extension above uses getProductId.
                            params.setProductId(payParam.getProductIdx());
                            params.setProductName(payParam.getProductName());
                            params.setProductDesc(payParam.getProductDesc());
                            params.setRoleId(roleID);
                            params.setRoleLevel(roleLevel);
                            params.setRoleName(roleName);
                            params.setServerId(serverID);
                            params.setServerName(serverName);
                            params.setVip(vipLevel);
                            Log.e(SDKSDK.TAG, "payURL=====" + SDKSDK.this.payURL);
                            params.setPayNotifyUrl(SDKSDK.this.payURL);
                            U8Platform.getInstance().pay(SDKSDK.this.mActivity, params);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            payTask.execute();
        }
    }

    /**
     * Nothing is reported unless initialized and logged in. All numeric strings are parsed before
     * the type switch, so a non-numeric gold amount, timestamp or server ID throws
     * NumberFormatException even for type 1, which uses only the server fields.
     */
    public void submitExtendData(UserExtraData extraData) {
        if (this.isInit && this.isLogin) {
            int dataType = extraData.getDataType();
            Log.e(TAG, "-------------SDK数据上报类型： " + dataType);
            String serverId = String.valueOf(extraData.getServerID());
            String serverName = extraData.getServerName();
            String roleId = extraData.getRoleID();
            String roleName = extraData.getRoleName();
            String roleLevel = extraData.getRoleLevel();
            String gameGold = extraData.getGameGold();
            String roleCreateTime = extraData.getRoleCreateTime();
            String roleChangeTime = extraData.getRoleChangeTime();
            // Fully qualified because this package's own UserExtraData, the parameter type, has
            // the same simple name.
            com.u8.sdk.UserExtraData userExtraData = new com.u8.sdk.UserExtraData();
            userExtraData.setDataType(dataType);
            userExtraData.setMoneyNum(Integer.parseInt(gameGold));
            // Both timestamps are divided by 1000, which drops the last three digits, so 1234567
            // becomes 1234.
            userExtraData.setRoleCreateTime(Long.parseLong(roleCreateTime) / 1000);
            userExtraData.setRoleID(roleId);
            userExtraData.setRoleName(roleName);
            userExtraData.setRoleLevel(roleLevel);
            userExtraData.setRoleLevelUpTime(Long.parseLong(roleChangeTime) / 1000);
            userExtraData.setServerID(Integer.parseInt(serverId));
            userExtraData.setServerName(serverName);
            // The switch below submits once per event: types 2 to 5 send this object, and type 1
            // sends its own object carrying only the type and server.
            switch (dataType) {
                case 1:
                    com.u8.sdk.UserExtraData serverExtraData = new com.u8.sdk.UserExtraData();
                    serverExtraData.setDataType(dataType);
                    serverExtraData.setServerID(Integer.parseInt(serverId));
                    serverExtraData.setServerName(serverName);
                    Log.e(TAG, "选择服务器数据上报==========================" + serverExtraData.toString());
                    U8Platform.getInstance().submitExtraData(serverExtraData);
                    return;
                case 2:
                    Log.e(TAG, "创建角色数据上报==========================" + userExtraData.toString());
                    U8Platform.getInstance().submitExtraData(userExtraData);
                    return;
                case 3:
                    Log.e(TAG, "进入游戏数据上报==========================" + userExtraData.toString());
                    U8Platform.getInstance().submitExtraData(userExtraData);
                    return;
                case 4:
                    Log.e(TAG, "等级提升数据上报==========================" + userExtraData.toString());
                    U8Platform.getInstance().submitExtraData(userExtraData);
                    return;
                case 5:
                    Log.e(TAG, "退出游戏数据上报==========================" + userExtraData.toString());
                    U8Platform.getInstance().submitExtraData(userExtraData);
                    return;
                // Types outside 1 to 5 build the object but submit nothing.
                default:
                    return;
            }
        }
    }

    /**
     * Only logs; no platform call is made.
     */
    public void splash() {
        Log.e(TAG, "闪屏---------------");
    }

    /**
     * Sets isSwitchAccount before the platform switch, so the next successful login check calls
     * onSwitchAccount. The flag stays set if no login follows.
     */
    public void switchLogin() {
        if (this.isInit) {
            Log.e(TAG, "切换账号---------------");
            this.isSwitchAccount = true;
            this.mActivity.runOnUiThread(() -> U8Platform.getInstance().switchLogin(SDKSDK.this.mActivity));
        }
    }

    /**
     * Sends the extension built in onLoginResult to the server. The data string in the response is
     * parsed and its sdkUserID stored before the state is read. State 1 sets isLogin, adds
     * WT_ChannelID and forwards the whole response as JSON text to WTSDK; any other state clears
     * isLogin.
     */
    private void sdkLoginCheck(String extension) {
        Log.e(TAG, "登录验证");
        LoginTask loginTask = new LoginTask(this.mActivity, extension);
        loginTask.setOnTaskStatusListener(new OnTaskStatusListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Void... values) {
            }

            @Override
            public void onPostExecute(String jString) {
                Log.d("WTSDK", "执行了这里 " + jString);
                try {
                    JSONObject jObj = new JSONObject(jString);
                    int state = jObj.getInt("state");
                    Log.d("WTSDK", "执行了这里 state " + state);
                    String dataStr = jObj.getString("data");
                    JSONObject jdata = new JSONObject(dataStr);
                    SDKSDK.this.userId = jdata.getString("sdkUserID");
                    Log.e(SDKSDK.TAG, "执行了这里 userId:" + SDKSDK.this.userId);
                    if (state == 1) {
                        SDKSDK.this.isLogin = true;
                        JSONObject data = jObj.getJSONObject("data");
                        // put changes the object held inside jObj, so the forwarded
                        // jObj.toString() includes the channel ID.
                        data.put("WT_ChannelID", SDKSDK.this.WT_ChannelID);
                        if (SDKSDK.this.isSwitchAccount) {
                            SDKSDK.this.isSwitchAccount = false;
                            WTSDK.getInstance().onSwitchAccount(jObj.toString());
                        } else {
                            Log.e("WTSDK", "执行了这里 onLoginResult ");
                            WTSDK.getInstance().onLoginResult(jObj.toString());
                        }
                    } else {
                        SDKSDK.this.isLogin = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        loginTask.execute();
    }
}
