/*
 * Drives BTSDKApi.initSDK end to end in Robolectric against a local BTServer. It covers the order
 * of the argument and network checks, a refused appkey, and a successful init that loads the
 * channel, products, card and server list. It also checks the answer to a repeat init and that the
 * update dialog opens when the server offers a newer version code. setUp starts a fresh server,
 * resets the SDK singletons so no test sees another's init, and prepares a signed game activity
 * before BTSDKApplicationAgent.init.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.R;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.agent.BTSDKApplicationAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import server.BTServer;

@RunWith(BTTestRunner.class)
public class BTSDKInitTest {

    private BTServer server;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        // Init state lives in these singletons; without the reset a later test would get the
        // already-initialised answer.
        TestEnv.resetSingletons(BTSDKApi.class, BTSDKModel.class, MjHttpManager.class, BTSDKDlgModel.class);
        app = RuntimeEnvironment.getApplication();
        game = TestEnv.startGame();
        BTSDKApplicationAgent.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns the callback into "ok:msg" and runs the main looper until it arrives, so both refusals
     * that come back at once and answers that wait on the server return here.
     */
    private String init(Activity activity, String pid, String gameid, String appkey) {
        String[] result = new String[1];
        BTSDKApi.getInstance().initSDK(activity, pid, gameid, appkey, (ok, msg) -> result[0] = ok + ":" + msg);
        TestEnv.waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Sets the installed app's versionCode, which init compares with the server's version code to
     * decide on the update dialog.
     */
    private void versionCode(int code) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    /** Each argument check in order, no network, a refused appkey, then init once with the game lists. */
    @Test
    public void initChecksArgumentsInOrderThenInitsOnce() {
        // The checks run in order and each one stops init: with a bad pid the appkey is never
        // reached, and values with a letter in them, such as 10a and 1o1, are refused like empty
        // ones.
        assertEquals("false:activity 为空", init(null, "x", "y", ""));
        assertEquals("false:参数pid错误", init(game, "", "y", ""));
        assertEquals("false:参数pid错误", init(game, "10a", "y", ""));
        assertEquals("false:参数gameid错误", init(game, "1001", "", ""));
        assertEquals("false:参数gameid错误", init(game, "1001", "1o1", ""));
        assertEquals("false:参数appkey错误", init(game, "1001", "101", ""));

        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo net = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network, init fails before any request; the saved network info is then
        // put back so the later inits can reach the server.
        cm.setActiveNetworkInfo(null);
        assertEquals("false:网络不可用", init(game, "1001", "101", "btgame-appkey"));
        cm.setActiveNetworkInfo(net);

        // The server refuses an appkey other than the game's, and init leaves isInitOk false.
        assertEquals("false:wrong appkey", init(game, "1001", "101", "other-key"));
        assertFalse(BTSDKApi.getInstance().isInitOk);

        versionCode(1); // the server's version code "1" is not newer: no update dialog
        assertEquals("true:init ok", init(game, "1001", "101", "btgame-appkey"));
        assertEquals("996101", BTSDKChannelModel.getInstance().getChannel());
        assertEquals(3, BTSDKModel.getInstance().getInitDataBean().getProduct_arr().size());
        // The server list arrives after the init callback, so the test waits for isHasServer
        // before reading the card and the list.
        TestEnv.waitFor(() -> BTSDKModel.getInstance().isHasServer());
        assertEquals("301", BTSDKModel.getInstance().getCardBean().getCardid());
        assertEquals(3, BTSDKModel.getInstance().getServerList().size());
        // No dialog was opened at all, so an equal version code brings no update prompt.
        assertNull(ShadowDialog.getLatestDialog());

        // A second init after success answers true with its message and does not init again.
        assertEquals("true:sdk已经初始化，无需重新初始化", init(game, "1001", "101", "btgame-appkey"));
    }

    /** A newer version code on the server opens the update dialog; its button opens the Play Store. */
    @Test
    public void newerVersionOpensUpdateDialogToPlayStore() {
        versionCode(5);
        // The server's version 6 is newer than the app's 5, so init should show the update dialog.
        server.game("101").getAsJsonObject("gameinfo").addProperty("andsvscode_google", "6");
        assertEquals("true:init ok", init(game, "1001", "101", "btgame-appkey"));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.findViewById(R.id.btnToPayStore).performClick();
        assertFalse(update.isShowing());

        Intent store = shadowOf(app).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(app).getNextStartedActivity(); // skips the notice page
        }
        // The Play Store link is built from the app's own package name and sent to the
        // com.android.vending package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }
}
