/*
 * Tests the SDKSDK wrapper, which takes the game's own types and hands the work to U8SDK and the
 * BT layer, with WTApplication as the app. A listener set in setUp records every login result as a
 * JSON string, with a "switch " prefix for account switches, so the list size counts reports.
 * Tests cover calls dropped until init finishes, login and relogin, the PayParams a pay builds,
 * how UserExtraData is converted and filtered before reaching U8SDK, and the exit dialog.
 */
package com.wt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKLoginModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.MjHttpManager;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.u8.sdk.MiJuGoogleSDK;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BTServer;

@RunWith(BTTestRunner.class)
@Config(application = WTApplication.class)
public class SDKSDKTest {

    private BTServer server;
    private Activity game;
    private final List<String> logins = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        server.addUser("tfplayer", "secret1", "101", "role");
        TestEnv.resetSingletons(SDKSDK.class, U8SDK.class, MiJuGoogleSDK.class, BTSDKApi.class, BTSDKLoginModel.class,
                BTSDKModel.class, MjHttpManager.class, BTSDKPayModel.class, BTSDKEventModel.class);
        BillingApiHelper.onGameStop();
        game = TestEnv.startGame();
        WTSDK.getInstance().setListener(new WTSDK.Listener() {
            public void onLoginResult(String result) { logins.add(result); }
            public void onSwitchAccount(String result) { logins.add("switch " + result); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for the init-success toast before login, because calls made while init is pending are
     * dropped (see the first test), then logs in once through the dialog.
     */
    private void initAndLogin() {
        SDKSDK.getInstance().initSDK(game, new SDKParams(game));
        TestEnv.waitFor(() -> "初始化成功".equals(ShadowToast.getTextOfLatestToast()));
        SDKSDK.getInstance().login();
        TestEnv.tapLogin("tfplayer", "secret1");
        TestEnv.waitFor(() -> logins.size() == 1);
    }

    /**
     * Builds game-side extra data with fixed server and role fields. Only the type, gold and
     * creation time (in milliseconds) vary, so tests can pass numbers that don't parse.
     */
    private static UserExtraData extra(int type, String gold, String createdMs) {
        UserExtraData d = new UserExtraData();
        d.setDataType(type);
        d.setServerID(3);
        d.setServerName("S3");
        d.setRoleID("r5");
        d.setRoleName("Role5");
        d.setRoleLevel("9");
        d.setGameGold(gold);
        d.setRoleCreateTime(createdMs);
        d.setRoleChangeTime("1700000100000");
        return d;
    }

    /** WTApplication reaches WTSDK; nothing happens before init; initSDK reaches init success. */
    @Test
    public void nothingBeforeInitThenInitSucceeds() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, WTSDK.getInstance().getApplication());
        Configuration cfg = new Configuration();
        app.onConfigurationChanged(cfg);
        assertSame(cfg, WTSDK.getInstance().getConfiguration());

        SDKSDK sdk = SDKSDK.getInstance();
        // A login before initSDK, and every call made while init is pending, must leave no dialog,
        // toast, submitted data or pay params behind. The toast count is checked before waiting,
        // since the init toast comes later.
        sdk.login();
        sdk.initSDK(game, new SDKParams(game));
        // Init is still pending: every call is dropped.
        sdk.login();
        sdk.exit(null);
        sdk.submitExtendData(extra(1, "100", "1700000000123"));
        PayParam pay = new PayParam();
        pay.setProductId("p60");
        pay.setMoney(650);
        sdk.pay(game, pay);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(U8SDK.getInstance().getSubmittedData().isEmpty());
        TestEnv.waitFor(() -> "初始化成功".equals(ShadowToast.getTextOfLatestToast()));
        // Pay params still being null after init completes shows the dropped pay is not replayed.
        assertNull(U8SDK.getInstance().getPayParams());
    }

    /** Login through the dialog (WT_ChannelID added), a logout whose prompt is cancelled reports nothing, login again, pay built and unpaid, switch account. */
    @Test
    public void loginReloginAndPay() throws Exception {
        initAndLogin();
        String sdkUserID = BTSDKModel.getInstance().getBtXHBean().getUsername();
        JSONObject data = new JSONObject(logins.get(0)).getJSONObject("data");
        // The login report wraps the account in data, adds channel id 31 and uses the BT account
        // username as sdkUserID.
        assertEquals(31, data.getInt("WT_ChannelID"));
        assertEquals(sdkUserID, data.getString("sdkUserID"));

        Dialog first = ShadowDialog.getLatestDialog();
        // Calling login while logged in opens a second dialog rather than the login form. After
        // backing out of it, submitting extra data sends nothing to U8SDK.
        SDKSDK.getInstance().login();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotSame(first, prompt);
        prompt.onBackPressed();
        TestEnv.settle(100);
        SDKSDK.getInstance().submitExtendData(extra(3, "100", "1700000000123"));
        assertTrue(U8SDK.getInstance().getSubmittedData().isEmpty());
        // A further login opens a new dialog again, and its report is a plain login, not a switch.
        SDKSDK.getInstance().login();
        assertNotSame(prompt, ShadowDialog.getLatestDialog());
        TestEnv.tapLogin("tfplayer", "secret1");
        TestEnv.waitFor(() -> logins.size() == 2);
        assertFalse(logins.get(1).startsWith("switch"));

        U8SDK.getInstance().onStart(); // the game's activity start, which starts billing
        PayParam pay = new PayParam();
        pay.setPuId(7);
        pay.setProductId("p60");
        pay.setProductIdx("btgame.gem60");
        pay.setMoney(650);
        pay.setRewardCount(60);
        pay.setServerId("3");
        pay.setServerName("S3");
        pay.setRoleId("r5");
        SDKSDK.getInstance().pay(game, pay);
        // The purchase ends with the payment-failed toast, yet the PayParams handed to U8SDK can
        // still be read for checking.
        TestEnv.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        PayParams sent = U8SDK.getInstance().getPayParams();
        // Money is in hundredths: 650 becomes a price of 6.5. The extension joins puId 7, the user
        // id, role r5, server 3 and product p60 with "++", followed by 1 and WT.
        assertEquals(6.5, sent.getPrice(), 0);
        assertEquals("btgame.gem60", sent.getProductId());
        assertTrue(sent.getExtension(), sent.getExtension().startsWith("7++" + sdkUserID + "++r5++3++p60++1++WT"));
        assertEquals("http://127.0.0.1:8080/wt/pay/notify", sent.getPayNotifyUrl());
        U8SDK.getInstance().onStop();

        server.addUser("tfother", "secret2", "101", "role");
        SDKSDK.getInstance().switchLogin();
        TestEnv.tapLogin("tfother", "secret2");
        TestEnv.waitFor(() -> logins.size() == 3);
        assertTrue(logins.get(2).startsWith("switch "));
        // substring(7) strips the seven-character "switch " prefix before parsing the JSON. The
        // new account's id starts with its username and an underscore.
        String switched = new JSONObject(logins.get(2).substring(7)).getJSONObject("data").getString("sdkUserID");
        assertTrue(switched, switched.startsWith("tfother_"));
    }

    /** submitExtendData sends each event once (type 1 only its server), bad numbers throw before any submit; exit's dialog. */
    @Test
    public void submitExtendDataAndExit() {
        initAndLogin();
        List<com.u8.sdk.UserExtraData> sent = U8SDK.getInstance().getSubmittedData();
        SDKSDK.getInstance().submitExtendData(extra(1, "100", "1700000000123"));
        assertEquals(1, sent.size());
        // A type 1 event keeps only the server fields: the role id stays null and the money 0,
        // although the extra data has both.
        com.u8.sdk.UserExtraData server = sent.get(0);
        assertEquals("1 3 S3 null 0", server.getDataType() + " " + server.getServerID() + " "
                + server.getServerName() + " " + server.getRoleID() + " " + server.getMoneyNum());

        SDKSDK.getInstance().submitExtendData(extra(3, "100", "1700000000123"));
        assertEquals(2, sent.size());
        assertEquals(3, sent.get(1).getDataType());
        assertEquals(100, sent.get(1).getMoneyNum());
        // 1700000000123 ms becomes 1700000000, so the creation time is sent in whole seconds with
        // the 123 ms dropped.
        assertEquals(1700000000L, sent.get(1).getRoleCreateTime());
        assertEquals("r5", sent.get(1).getRoleID());

        // Gold "lots" and creation time "yesterday" each throw NumberFormatException out of
        // submitExtendData, and the sent list stays at two entries.
        for (UserExtraData bad : new UserExtraData[]{extra(3, "lots", "1700000000123"), extra(3, "100", "yesterday")}) {
            try {
                SDKSDK.getInstance().submitExtendData(bad);
                fail();
            } catch (NumberFormatException expected) {
                assertEquals(2, sent.size());
            }
        }

        SDKSDK.getInstance().exit(null);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("主公，现在还早，要不要再玩一会？", shadowOf(exit).getMessage().toString());
        // The positive button only dismisses the prompt; the game activity keeps running.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> !exit.isShowing());
        assertFalse(game.isFinishing());
    }
}
