/*
 * Walks through the BT login dialog in Robolectric against a local BTServer: refusals before and
 * during login, account login with and without a choice of sub-accounts, the saved-accounts
 * chooser, registering by name and by email, and the sub-account panels. Each test inits the SDK,
 * calls login to open the dialog, then types into and taps its views by resource id, idling the
 * main looper after each step so the dialog updates. Server replies come back on other threads, so
 * checks that depend on them go through TestEnv.waitFor.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.R;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.agent.BTSDKApplicationAgent;
import com.quanonor.sdk.model.bean.BTUserXHListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BTServer;

@RunWith(BTTestRunner.class)
public class BTSDKLoginTest {

    private BTServer server;
    private Application app;
    private Activity game;
    /**
     * The latest dialog, read again by each login() call; the view helpers all act on it.
     */
    private Dialog dlg;
    /**
     * Written by the login callback and cleared at the start of each login(), so null means no
     * answer yet.
     */
    private final String[] result = new String[1];
    /**
     * Wall-clock time of the last login-button tap, used by loginWith to keep taps over 1 s apart.
     */
    private long lastTap;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        // Login and init state live in these singletons; the reset makes each test start
        // uninitialised, which loginRefusals relies on.
        TestEnv.resetSingletons(BTSDKApi.class, BTSDKModel.class, MjHttpManager.class, BTSDKLoginModel.class);
        app = RuntimeEnvironment.getApplication();
        game = TestEnv.startGame();
        BTSDKApplicationAgent.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initSdk() {
        assertEquals("true:init ok", TestEnv.initSdk(game));
    }

    /** Calls BTSDKApi.login; the result lands in result[0] as "ok:username:msg". */
    private void login(Activity activity) {
        result[0] = null;
        BTSDKApi.getInstance().login(activity, (ok, user, token, uid, msg) ->
                result[0] = ok + ":" + user + ":" + msg + (ok && (token.isEmpty() || uid.isEmpty()) ? " no token" : ""));
        // Idles the main looper so a dialog opened by login is showing before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        dlg = ShadowDialog.getLatestDialog();
    }

    private void type(int id, String text) {
        ((TextView) dlg.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) dlg.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        // Only login-button taps count towards the 1 s spacing.
        if (id == R.id.sdkBtnLogin) {
            lastTap = System.currentTimeMillis();
        }
        dlg.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return dlg.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the account and taps login over 1 s after the last tap (the rule reads the wall clock). */
    private void loginWith(String username, String password) {
        // waitFor keeps idling the main looper while the wall clock passes, so pending replies
        // still land during the wait.
        TestEnv.waitFor(() -> System.currentTimeMillis() - lastTap > 1000);
        type(R.id.sdkEtUsernameLogin, username);
        type(R.id.sdkEtPasswordLogin, password);
        tap(R.id.sdkBtnLogin);
    }

    private boolean back() {
        // Sends a down and an up event like a real key press; the result of the down event tells
        // whether the dialog took the back key.
        boolean handled = dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return handled;
    }

    private String str(int id) {
        return app.getString(id);
    }

    /** Login refusals: not initialised, null activity, repeat login until the dialog is closed, empty fields, taps under 1 s apart. */
    @Test
    public void loginRefusals() {
        // Before init, login answers at once with an empty username.
        login(game);
        assertEquals("false::尚未完成初始化,请初始化成功之后再登录", result[0]);
        initSdk();
        login(null);
        assertEquals("false::activity 为空", result[0]);
        // A login that opens the dialog gives no answer yet, only a showing dialog.
        login(game);
        assertNull(result[0]);
        assertTrue(dlg.isShowing());
        Dialog first = dlg;
        // A second login while the first dialog shows is refused, and no new dialog is made.
        login(game);
        assertEquals("false::请勿重复发起登录", result[0]);
        assertSame(first, dlg);
        // Closing the dialog with back lets login open a new one.
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        login(game);
        assertNull(result[0]);
        assertTrue(dlg.isShowing());

        // With both fields empty, the tap only shows the account toast.
        tap(R.id.sdkBtnLogin);
        assertEquals(str(R.string.sdk_toast_account_tips), ShadowToast.getTextOfLatestToast());

        server.addUser("fay01", "secret1", "101", "F1");
        loginWith("fay01", "wrong1");
        // This tap comes well under 1 s after the one in loginWith, so it shows the login-tips
        // toast.
        tap(R.id.sdkBtnLogin);
        assertTrue(ShadowToast.showedToast(str(R.string.toast_tips_login)));
        // The first request's error shows as a toast once its reply is in.
        TestEnv.waitFor(() -> ShadowToast.showedToast("wrong password"));
        // Waiting for one more toast shows that the second try, made over 1 s later, sent a
        // request again and got the same error.
        int toasts = ShadowToast.shownToastCount();
        loginWith("fay01", "wrong1");
        TestEnv.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }

    /** The sub-account list, direct entry ("to_game"), then the saved-accounts chooser. */
    @Test
    public void accountLoginDirectEntryAndSavedAccounts() {
        initSdk();
        server.addUser("bob02", "secret2", "101", "B1", "B2");
        server.addUser("alice01", "secret1", "101", "A1");
        login(game);
        // With no saved accounts the chooser button is hidden.
        assertFalse(shown(R.id.sdkIBtnAccountsLogin));
        loginWith("bob02", "secret2");
        // bob02 has two sub-accounts, so login shows the sub-account list instead of entering the
        // game.
        TestEnv.waitFor(() -> shown(R.id.sdkLayerAccounts));
        assertEquals("bob02", text(R.id.sdkTvAccountAcc1));
        // Cancel hides the list and leaves the dialog open for another login.
        tap(R.id.sdkTvCancelAcc1);
        assertFalse(shown(R.id.sdkLayerAccounts));

        loginWith("alice01", "secret1");
        // alice01 has one sub-account and goes straight into the game with it, so the callback's
        // username is the sub-account's and not alice01.
        TestEnv.waitFor(() -> result[0] != null);
        String sub = BTSDKModel.getInstance().getBtXHBean().getUsername();
        assertEquals("true:" + sub + ":", result[0]);
        assertFalse(dlg.isShowing());
        assertTrue(MjHttpManager.getInstance().checkLogin());

        // The reopened dialog is filled with alice01, the last account that logged in.
        login(game);
        assertEquals("alice01", text(R.id.sdkEtUsernameLogin));
        assertEquals("secret1", text(R.id.sdkEtPasswordLogin));
        tap(R.id.sdkIBtnAccountsLogin);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Both accounts that logged in are saved; choosing the second entry fills both fields with
        // bob02's saved name and password.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob02", text(R.id.sdkEtUsernameLogin));
        assertEquals("secret2", text(R.id.sdkEtPasswordLogin));
    }

    /** Register refusals, then by name and by email, each back to login with the new account logged in. */
    @Test
    public void registerByNameAndByEmail() {
        initSdk();
        login(game);
        tap(R.id.sdkTvRegisterLogin);
        assertTrue(shown(R.id.sdkLayerRegister));
        type(R.id.sdkEtEmailReg, "erin@mail.example");
        type(R.id.sdkEtPasswordReg, "secret1");
        type(R.id.sdkEtPasswordRegAgain, "secret2");
        // Different passwords show a toast and clear the first password field.
        tap(R.id.sdkBtnRegister);
        assertEquals(str(R.string.bt_sdk_pwd_no_eq), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.sdkEtPasswordReg));
        type(R.id.sdkEtPasswordReg, "abc12");
        type(R.id.sdkEtPasswordRegAgain, "abc12");
        // abc12 is refused by the register rules with the register-tips toast, and the email field
        // is cleared.
        tap(R.id.sdkBtnRegister);
        assertEquals(str(R.string.bt_sdk_reg_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.sdkEtEmailReg));

        // The type link switches the form from email to a custom name.
        tap(R.id.sdkTvRegisterType);
        assertTrue(shown(R.id.sdkTrCustomReg));
        assertFalse(shown(R.id.sdkTrEmailReg));
        type(R.id.sdkEtCustomReg, "erin_02");
        type(R.id.sdkEtPasswordReg, "secret1");
        type(R.id.sdkEtPasswordRegAgain, "secret1");
        tap(R.id.sdkBtnRegister);
        // After registering, the dialog returns to login with the new name filled in and shows its
        // sub-account list.
        TestEnv.waitFor(() -> shown(R.id.sdkLayerAccounts));
        assertFalse(shown(R.id.sdkLayerRegister));
        assertEquals("erin_02", text(R.id.sdkEtUsernameLogin));
        assertEquals("erin_02", text(R.id.sdkTvAccountAcc1));
        assertTrue(ShadowToast.showedToast("註冊成功"));

        tap(R.id.sdkTvCancelAcc1);
        tap(R.id.sdkTvRegisterLogin);
        // The register panel kept the custom type, so one tap switches it back to email.
        tap(R.id.sdkTvRegisterType);
        assertTrue(shown(R.id.sdkTrEmailReg));
        type(R.id.sdkEtEmailReg, "erin@mail.example");
        type(R.id.sdkEtPasswordReg, "secret3");
        type(R.id.sdkEtPasswordRegAgain, "secret3");
        tap(R.id.sdkBtnRegister);
        TestEnv.waitFor(() -> "erin@mail.example".equals(text(R.id.sdkTvAccountAcc1)) && shown(R.id.sdkLayerAccounts));
        // The new account's password is filled into the login form as well.
        assertEquals("secret3", text(R.id.sdkEtPasswordLogin));
    }

    /** The sub-account list, the about panel, create, the back key, then choosing one enters the game. */
    @Test
    public void subAccountsAboutCreateBackAndChoose() {
        initSdk();
        server.addUser("dave01", "secret1", "101", "D1", "D2");
        login(game);
        loginWith("dave01", "secret1");
        TestEnv.waitFor(() -> shown(R.id.sdkLayerAccounts));
        ListView list = (ListView) dlg.findViewById(R.id.sdkListViewAcc1);
        // dave01's two sub-accounts, D1 and D2.
        assertEquals(2, list.getAdapter().getCount());

        tap(R.id.sdkBtnAboutXHAcc1);
        assertTrue(shown(R.id.sdkLlLayerAcc2));
        // back() returning true shows the dialog took the key; it closes only the about panel and
        // leaves the list.
        assertTrue(back());
        assertFalse(shown(R.id.sdkLlLayerAcc2));
        assertTrue(shown(R.id.sdkLayerAccounts));

        tap(R.id.sdkBtnAddAcc1);
        assertTrue(shown(R.id.sdkLlLayerAcc3));
        assertTrue(back());
        assertFalse(shown(R.id.sdkLlLayerAcc3));
        tap(R.id.sdkBtnAddAcc1);
        // Creating with an empty name is refused with a toast.
        tap(R.id.sdkTvCreateAcc3);
        assertEquals("请输入小号！", ShadowToast.getTextOfLatestToast());
        type(R.id.sdkEtXHAcc3, "D3");
        tap(R.id.sdkTvCreateAcc3);
        // The create panel closes once the server's reply is in, and the list grows to three.
        TestEnv.waitFor(() -> !shown(R.id.sdkLlLayerAcc3));
        assertEquals(3, list.getAdapter().getCount());
        // The new sub-account is at the top of the list.
        BTUserXHListBean made = (BTUserXHListBean) list.getAdapter().getItem(0);
        assertEquals("D3", made.getXh_showname());

        // getView builds the row for item 0; clicking its action view enters the game with D3's
        // username and closes the dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.sdkTvXHAction).performClick();
        TestEnv.waitFor(() -> result[0] != null);
        assertEquals("true:" + made.getUsername() + ":", result[0]);
        assertFalse(dlg.isShowing());
    }
}
