/*
 * Holds the session identity (token, user id, third-party id) in a lazily created shared instance
 * and sends the login request. The configuration values are read once from the SDKLY parameters
 * when the class loads. login posts device and app details, signed with an MD5 of the token,
 * advChannel and appKey, to logUrl followed by "api/login". LoginResponseCallback then replaces
 * the token and user id from the reply.
 */
package com.ly.integrate.helper;

import android.app.Activity;
import android.os.Build;

import com.ly.integrate.api.SDKLY;
import com.ly.integrate.bean.LoginResult;
import com.ly.integrate.bean.SDKConfigData;
import com.ly.integrate.network.HttpConnectionUtil;
import com.ly.integrate.util.ChannelUtil;
import com.ly.integrate.util.CryptogramUtil;
import com.ly.integrate.util.DateUtil;
import com.ly.integrate.util.DeviceUtil;
import com.ly.integrate.util.LogUtil;
import com.ly.integrate.util.NetWorkUtil;
import com.ly.integrate.util.UUIDGenerator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserManager {
    public static final String TAG = UserManager.class.getName();
    private static UserManager instance;
    /**
     * Static fields initialise in textual order, so sdkConfig must stay above the four getValue
     * lines that read from it.
     */
    private static SDKConfigData sdkConfig = SDKLY.getInstance().getSDKParams();

    private static String appKey = sdkConfig.getValue("logKey");
    private static String logUrl = sdkConfig.getValue("logUrl");
    private static String advChannel = sdkConfig.getValue("advChannel");
    private static String sdkVersion = sdkConfig.getValue("sdkVersion");

    private String thirdUserId;
    private String token;
    private String userId;
    
    /**
     * A new instance starts with a random UUID token, which the first login sends and signs. A
     * successful reply overwrites it with the server's token.
     */
    public UserManager(){
        this.token = UUIDGenerator.generatorUUID();
    }
    
    /**
     * The instance is created on the first call. LoginResponseCallback writes the login result
     * into this instance, not into the one that sent the request.
     */
    public static UserManager getInstance() {
        if(instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void login(Activity context) {
        // "api/login" is appended with no separator, so logUrl must already end with a slash. For
        // example, "…/" becomes "…/api/login".
        StringBuffer url = new StringBuffer(logUrl);
        url.append("api/login");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("network", NetWorkUtil.isWifiConnect(context) ? 0 : 1); // 0-wifi，1-非wifi
        paramMap.put("model", Build.MODEL);
        paramMap.put("operatorOs", "android" + Build.VERSION.RELEASE);
        paramMap.put("deviceNo", DeviceUtil.getDeviceId(context));
        paramMap.put("version", DeviceUtil.getVersion(context));
        paramMap.put("sdkVersion", sdkVersion);
        // The MAC address and Android id are joined as "mac#androidId" in one field.
        paramMap.put("device", DeviceUtil.getLocalMacAddress(context) + "#" + DeviceUtil.getAndroidId(context));
        paramMap.put("clientTime", DateUtil.getTimeStringFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
        paramMap.put("appKey", appKey);
        paramMap.put("token", token); 
        paramMap.put("advChannel", advChannel);
        paramMap.put("advSubChannel", ChannelUtil.getChannel(context));
        // The signature covers only token, advChannel and appKey, concatenated with no separator,
        // so the other fields can change without affecting it.
        paramMap.put("sign", CryptogramUtil.encryptMD5(token + advChannel + appKey));
        
        LogUtil.e(url + "\n" + paramMap);
        // The call returns immediately, and the reply is handled later on the request thread.
        HttpConnectionUtil.asyncConnect(url.toString(), paramMap, HttpConnectionUtil.HttpMethod.POST, null, new LoginResponseCallback(this));  
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    
}
