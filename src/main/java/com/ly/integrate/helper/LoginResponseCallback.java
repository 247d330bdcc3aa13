/*
 * Handles the reply to a login request by parsing the JSON body and, when its code is 200, storing
 * the returned user id and token in the shared UserManager instance before reporting success
 * through SDKHelper. Any other code, a parse error or a transport fault is reported through
 * SDKHelper.loginFail.
 */
package com.ly.integrate.helper;

import com.ly.achive.SimulateSDK;
import com.ly.integrate.bean.LoginResult;
import com.ly.integrate.network.HttpConnectionUtil;
import com.ly.integrate.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginResponseCallback implements HttpConnectionUtil.HttpConnectionCallback {
    final UserManager userManager;
    
    LoginResponseCallback(UserManager userManager){
        this.userManager = userManager;
    }
    
    /**
     * Runs on the request thread. Malformed JSON, missing fields and any code other than 200 are
     * reported as a failed login with the reply.
     */
    public final void onComplete(String result, Object tag){
        LogUtil.e(result);

        try {
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            if(code == 200) {
                String userId = json.getJSONObject("data").getString("userId");
                String token = json.getJSONObject("data").getString("token");
                UserManager.getInstance().setToken(token);
                UserManager.getInstance().setUserId(userId);
                
                LoginResult userResult = new LoginResult(); 
                userResult.setToken(token);
                userResult.setUserId(userId);
                
                // The token and user id are stored even when SimulateSDK reports a failed or
                // cancelled login. In that case only the success notification is skipped.
                if(!SimulateSDK.getInstance().isLoginFailOrCancel())
                    SDKHelper.loginSuccess(userResult);
            } else {
                SDKHelper.loginFail(result);
            }
        } catch (JSONException e) {
            SDKHelper.loginFail(result);
        }
    }

    /**
     * HttpConnectionUtil calls this for a non-200 HTTP status or an IOException, so no reply body
     * is available to pass on.
     */
    public final void onFault(){
        System.out.println("fail ...");
        SDKHelper.loginFail("fail ...");
    }
}
