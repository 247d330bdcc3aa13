// Stand-in for the Facebook SDK's LoginManager. A login is an activity started for a result with
// ACTION_LOGIN and REQUEST_CODE; its answer comes back through CallbackManager.onActivityResult:
// RESULT_OK with the extras EXTRA_USER_ID and EXTRA_ACCESS_TOKEN (optional EXTRA_EXPIRES_AT, epoch
// millis) is a success and becomes the current AccessToken, RESULT_CANCELED a cancel, else an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public final class LoginManager {

    public static final int REQUEST_CODE = 0xFB00;
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_AT = "expires_at";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> deliver(resultCode, data, callback));
    }

    /** Opens the login screen for a result on the given activity. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            callback.onError(new FacebookException(resultCode != Activity.RESULT_OK
                    ? "Login failed with result " + resultCode : "Login answered no user id or token"));
            return;
        }
        AccessToken accessToken = new AccessToken(token, userId, data.getLongExtra(EXTRA_EXPIRES_AT, 0));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
