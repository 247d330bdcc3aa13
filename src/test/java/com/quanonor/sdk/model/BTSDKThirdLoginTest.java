/*
 * Drives the SDK login dialog end to end against a local test server, for Google and Facebook
 * sign-in. setUp starts the server, resets the API, login, model and HTTP singletons, inits the
 * SDK on a started game activity, and drains the activity starts made by init. Each test opens the
 * dialog with openLogin and clicks a sign-in button. answer then feeds a sign-in result straight
 * into the SDK's activity-result callback, and finish collects the game's callback. Callbacks land
 * in results as "ok:name:uid:msg" strings, and listShown records whether the sub-account list came
 * before the callback.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.R;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.agent.BTSDKApplicationAgent;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.utils.BTSDKCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BTServer;

@RunWith(BTTestRunner.class)
public class BTSDKThirdLoginTest {

    /**
     * Request code the Google sign-in start must carry; the Google test asserts it on the started
     * activity.
     */
    private static final int GOOGLE = 2453;
    /**
     * Facebook's request code is taken from its LoginManager.
     */
    private static final int FACEBOOK = LoginManager.REQUEST_CODE;

    private BTServer server;
    private Application app;
    private Activity game;
    private final List<String> results = new ArrayList<>();
    private boolean listShown;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        TestEnv.resetSingletons(BTSDKApi.class, BTSDKLoginModel.class, BTSDKModel.class, MjHttpManager.class);
        // Clearing the Facebook token matters because a current token makes the button log in
        // without starting an activity, as the Facebook test shows.
        AccessToken.setCurrentAccessToken(null);
        AppEventsLogger.getLoggedEvents().clear();
        app = RuntimeEnvironment.getApplication();
        game = TestEnv.startGame();
        BTSDKApplicationAgent.init(app);
        assertEquals("true:init ok", TestEnv.initSdk(game));
        // Each call pops one recorded start, so afterwards getNextStartedActivityForResult sees
        // only what the login itself starts.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            // drops the notice page the init opened
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Google sign-in -> Firebase -> a new account with pwd_auto, its sub-account chosen; the same id again goes straight in. */
    @Test
    public void googleLoginMakesAccountThenReusesIt() {
        Dialog dialog = openLogin();
        dialog.findViewById(R.id.sdkIvGoogleLogin).performClick();
        assertEquals(GOOGLE, shadowOf(game).getNextStartedActivityForResult().requestCode);
        // The result Intent carries the Google id and id token as extras, built by google().
        answer(GOOGLE, Activity.RESULT_OK, google("g-42", "idt-42"));
        String first = finish(dialog);
        assertTrue(listShown);
        // The name given to the game is the account username plus an underscore suffix, from the
        // sub-account picked in the list.
        assertTrue(first, first.startsWith("true:" + BTSDKModel.getInstance().getBTDHInfo().getUsername() + "_"));
        BTUserDHBean dh = BTSDKModel.getInstance().getBTDHInfo();
        assertTrue(dh.getUsername().startsWith("miju"));
        // The auto password of the new account is cached under auto_password_ plus the username.
        assertEquals(dh.getPwd_auto(), BTSDKCache.get(app).getAsString("auto_password_" + dh.getUsername()));

        dialog = openLogin();
        dialog.findViewById(R.id.sdkIvGoogleLogin).performClick();
        // Same Google id with a new id token: the known account is reused, no list appears, and
        // the callback string matches the first one.
        answer(GOOGLE, Activity.RESULT_OK, google("g-42", "idt-43"));
        assertEquals(first, finish(dialog));
        assertFalse(listShown);
        assertEquals(dh.getUsername(), BTSDKModel.getInstance().getBTDHInfo().getUsername());
        // register_only is logged once over both logins, so only the first login created an
        // account.
        assertEquals(1, AppEventsLogger.getLoggedEvents().stream().filter(e -> e.name.equals("register_only")).count());
    }

    /** Facebook login button -> login_type 3 account; then the current token logs in without the button. */
    @Test
    public void facebookLoginThenCurrentToken() {
        Dialog dialog = openLogin();
        dialog.findViewById(R.id.sdkIvFacebookLogin).performClick();
        // With no current token, the button starts Facebook's login activity.
        assertEquals(FACEBOOK, shadowOf(game).getNextStartedActivityForResult().requestCode);
        answer(FACEBOOK, Activity.RESULT_OK, new Intent().putExtra("user_id", "7").putExtra("access_token", "fbt"));
        String first = finish(dialog);
        assertTrue(first, first.startsWith("true:" + BTSDKModel.getInstance().getBTDHInfo().getUsername() + "_"));

        dialog = openLogin();
        dialog.findViewById(R.id.sdkIvFacebookLogin).performClick();
        // The first login left a current token, so this click starts no activity and logs straight
        // in.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(first, finish(dialog));
    }

    /** Sign-in failures: each failed or cancelled sign-in shows its toast; the game gets no callback. */
    @Test
    public void failedSignInsToastWithoutCallback() {
        Dialog dialog = openLogin();
        // answer calls the callback directly, so each failure branch is reached without a click.
        answer(GOOGLE, Activity.RESULT_CANCELED, null);
        waitToast(app.getString(R.string.sdk_toast_google_failed));
        // RESULT_OK with a null id token gives the auth-failed toast, not the plain failed one
        // shown for a cancel.
        answer(GOOGLE, Activity.RESULT_OK, google("g-1", null));
        waitToast(app.getString(R.string.sdk_toast_google_auth_failed));
        answer(FACEBOOK, Activity.RESULT_CANCELED, null);
        waitToast(app.getString(R.string.sdk_toast_fb_cancel));
        // RESULT_OK without access_token; the toast only has to start with the failed text, so
        // more text may follow it.
        answer(FACEBOOK, Activity.RESULT_OK, new Intent().putExtra("user_id", "7"));
        TestEnv.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(app.getString(R.string.sdk_toast_fb_failed)));
        // Settling lets any late callback arrive before asserting that none did, and the dialog
        // stays open for another try.
        TestEnv.settle(500);
        assertTrue(results.toString(), results.isEmpty());
        assertTrue(dialog.isShowing());
    }

    private Dialog openLogin() {
        // The previous dialog is kept so the wait can tell the new login dialog from one left by
        // an earlier open.
        Dialog before = ShadowDialog.getLatestDialog();
        // The token argument is dropped from the recorded string.
        BTSDKApi.getInstance().login(game, (ok, name, token, uid, msg) -> results.add(ok + ":" + name + ":" + uid + ":" + msg));
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Intent google(String id, String idToken) {
        return new Intent().putExtra("google_id", id).putExtra("google_id_token", idToken);
    }

    private static void answer(int requestCode, int resultCode, Intent data) {
        BTSDKApi.getInstance().getActivityResultCallback().onActivityResult(requestCode, resultCode, data);
    }

    private static void waitToast(String text) {
        TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the game's callback, choosing the first sub-account when the list comes first. */
    private String finish(Dialog dialog) {
        View accounts = dialog.findViewById(R.id.sdkLayerAccounts);
        ListView list = dialog.findViewById(R.id.sdkListViewAcc1);
        // Waits for either outcome: a callback (direct entry) or the accounts layer visible with
        // its adapter set (a choice is needed).
        TestEnv.waitFor(() -> !results.isEmpty() || accounts.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        listShown = results.isEmpty();
        if (listShown) {
            // getView with a null convertView builds the first row, and clicking its action view
            // picks that sub-account.
            list.getAdapter().getView(0, null, list).findViewById(R.id.sdkTvXHAction).performClick();
            TestEnv.waitFor(() -> !results.isEmpty());
        }
        // Either way, the dialog must be closed once the game has its callback.
        assertFalse(dialog.isShowing());
        // Removing the result leaves the list empty for the next openLogin and finish round.
        return results.remove(0);
    }
}
