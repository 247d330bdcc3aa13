/*
 * Runs the U8 channel plug-in end to end against the local test server. U8Platform.init starts the
 * BT layer, and login goes through the BT login dialog and returns a UToken. switchLogin and a
 * forwarded activity result reopen the dialog, and pay, once billing has started, reports the
 * order result. A Recorder listener turns each callback into a string so tests can wait for, or
 * compare, the exact sequence; each test first resets the SDK and model singletons and billing.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.R;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKLoginModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.MjHttpManager;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.UToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BTServer;

@RunWith(BTTestRunner.class)
public class U8ChannelTest {

    private BTServer server;
    private Activity game;

    /** The game's listener: every result as "init1", "login4", "pay11:<order>" ..., and the UTokens. */
    static final class Recorder implements U8InitListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<UToken> tokens = new CopyOnWriteArrayList<>();

        public void onInitResult(int code, String msg) { events.add("init" + code); }
        public void onResult(int code, String msg) { events.add("result" + code); }
        /**
         * Only non-null tokens are kept, so tokens.size() counts successful logins while events
         * still logs every login code.
         */
        public void onLoginResult(int code, UToken t) { events.add("login" + code); if (t != null) tokens.add(t); }
        public void onPayResult(int code, String orderID) { events.add("pay" + code + ":" + orderID); }
        public void onSinglePayResult(int code, U8Order order) { }
        public void onProductQueryResult(List<ProductQueryResult> results) { }
        public void onLogout() { }
        public void onDestroy() { }
        public void onSwitchAccount(UToken t) { }
    }

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        server.addUser("tfplayer", "secret1", "101", "role");
        TestEnv.resetSingletons(U8SDK.class, MiJuGoogleSDK.class, BTSDKApi.class, BTSDKLoginModel.class,
                BTSDKModel.class, MjHttpManager.class, BTSDKPayModel.class, BTSDKEventModel.class);
        // Calls the game-stop hook before each test, so billing runs only where a test calls
        // U8SDK.onStart itself.
        BillingApiHelper.onGameStop();
        game = TestEnv.startGame();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The channel plug-in's start sets up the BT layer: activate logged, a stale APK deleted. */
    @Test
    public void appStartLogsActivateAndDeletesStaleApk() throws Exception {
        // Places a leftover file at the path the user center downloads the companion APK to; init
        // is expected to remove it.
        File apk = new File(game.getExternalCacheDir(), "app_apk/btgame.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // The logged events are cleared first, so any activate event found afterwards must come
        // from this init.
        AppEventsLogger.getLoggedEvents().clear();
        FirebaseAnalytics.getLoggedEvents().clear();

        Recorder r = new Recorder();
        U8Platform.getInstance().init(game, r);
        TestEnv.waitFor(() -> r.events.contains("init1"));

        assertFalse(apk.exists());
        assertTrue(AppEventsLogger.getLoggedEvents().stream().anyMatch(e -> e.name.equals("activate")));
        assertTrue(FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.name.equals("activate")));
        assertEquals(game.getApplication(), BTSDKModel.getInstance().getApp());
    }

    /** Init (1), login through the dialog (4 + UToken), switchLogin, activity result, billing start, pay (11). */
    @Test
    public void initLoginSwitchAndPayThroughU8Platform() {
        Recorder r = new Recorder();
        U8Platform.getInstance().init(game, r);
        TestEnv.waitFor(() -> r.events.contains("init1"));

        U8Platform.getInstance().login(game);
        TestEnv.tapLogin("tfplayer", "secret1");
        TestEnv.waitFor(() -> r.tokens.size() == 1);
        BTUserXHBean xh = BTSDKModel.getInstance().getBtXHBean();
        UToken first = r.tokens.get(0);
        // The UToken's user id and token must equal those of the BT model's account bean filled in
        // by the login.
        assertEquals(xh.getUsername(), first.getSdkUserID());
        assertEquals(xh.getToken(), first.getToken());

        U8Platform.getInstance().switchLogin(game);
        // A cancelled Google sign-in handed to the host reaches the BT layer's open login dialog.
        U8SDK.getInstance().onActivityResult(2453, Activity.RESULT_CANCELED, new Intent());
        String failed = game.getString(R.string.sdk_toast_google_failed);
        TestEnv.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        TestEnv.tapLogin("tfplayer", "secret1");
        TestEnv.waitFor(() -> r.tokens.size() == 2);
        // After the switch the same account logs in again, so the second token carries the same
        // user id.
        assertEquals(first.getSdkUserID(), r.tokens.get(1).getSdkUserID());

        // The game's start starts billing; without it the purchase never begins.
        U8SDK.getInstance().onStart();
        PayParams pay = new PayParams();
        pay.setProductId("btgame.gem60");
        pay.setServerId("1");
        pay.setServerName("S1");
        U8Platform.getInstance().pay(game, pay);
        // The expected event uses the order id read back from pay after the call, since the test
        // never sets one.
        TestEnv.waitFor(() -> r.events.contains("pay11:" + pay.getOrderID()));
        U8SDK.getInstance().onStop();
    }

    /** Channel refusals: a non-digit pid fails init (2); login before a successful init is refused (5). */
    @Test
    public void badPidFailsInitAndLoginIsRefused() {
        // A pid containing a letter makes init fail without any waiting, so both events are
        // already recorded in this order when the assert runs.
        SDKParams params = new SDKParams(game);
        params.put("MJ_GOOGLE_PID", "10a1");
        U8SDK.getInstance().setSDKParams(params);
        Recorder r = new Recorder();
        U8Platform.getInstance().init(game, r);
        U8Platform.getInstance().login(game);
        assertEquals("[init2, login5]", r.events.toString());
    }
}
