/*
 * Checks in Robolectric how UserManager.login works against a local BTServer. When the server
 * refuses the request's sign, the old token stays, no user id is set and the game's LoginListener
 * gets one failure carrying 403. When the key matches, the server's token and user id are stored
 * and passed on to the listener. The server starts once per sandbox, and its URL goes into SDKLY's
 * params as logUrl before UserManager is reset for each test.
 */
package com.ly.integrate.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ly.integrate.api.SDKLY;
import com.ly.integrate.bean.LoginResult;
import com.ly.integrate.bean.SDKConfigData;
import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import server.BTServer;

@RunWith(BTTestRunner.class)
public class UserManagerTest {

    /** One per sandbox: UserManager reads logUrl once, when its class loads. */
    private static BTServer server;

    @Before
    public void setUp() throws Exception {
        // The static guard keeps one server, and so one port in logUrl, for every test in the
        // sandbox.
        if (server == null) {
            server = BTServer.start(0);
            SDKConfigData config = new SDKConfigData(RuntimeEnvironment.getApplication());
            config.setValue("logUrl", server.url() + "/");
            SDKLY.getInstance().setSDKParams(config);
        }
        // Drops or clears UserManager's singleton state, so each test starts from a fresh
        // instance.
        TestEnv.resetSingletons(UserManager.class);
    }

    /** A bad sign (code 403) stores nothing and reports a failure; a good one stores the server's token and user id and reaches the game. */
    @Test
    public void loginStoresServerTokenAndReportsOnlyCode200() throws Exception {
        List<LoginResult> reported = new CopyOnWriteArrayList<>();
        List<String> failed = new CopyOnWriteArrayList<>();
        SDKLY.getInstance().setLoginListener(new SDKLY.LoginListener() {
            public void onLoginSuccess(LoginResult result) { reported.add(result); }
            public void onLoginFail(String msg) { failed.add(msg); }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UserManager user = UserManager.getInstance();
        String firstToken = user.getToken();

        // The server now expects a key other than the SDK's logKey, so it refuses the sign and
        // answers 403.
        server.logKey("another-key");
        // The request runs on its own thread and the failure is checked right after, so the call
        // waits for those threads to end first.
        runAndJoinRequests(() -> user.login(game));
        assertEquals(firstToken, user.getToken());
        assertNull(user.getUserId());
        assertTrue(reported.isEmpty());
        assertEquals(1, failed.size());
        assertTrue(failed.get(0), failed.get(0).contains("403"));

        // The server's key now matches the SDK's logKey, so the sign checks out; this time the
        // test waits until the listener has a result.
        server.logKey(SDKLY.getInstance().getSDKParams().getValue("logKey"));
        user.login(game);
        TestEnv.waitFor(() -> !reported.isEmpty());
        assertNotNull(user.getUserId());
        assertEquals(reported.get(0).getUserId(), user.getUserId());
        assertEquals(reported.get(0).getToken(), user.getToken());
        // A token different from the one held before login shows the stored token came from the
        // server.
        assertNotEquals(firstToken, user.getToken());
    }

    /** Runs r, then waits for the request threads it started (HttpConnectionUtil's unnamed threads) to end. */
    private static void runAndJoinRequests(Runnable r) throws InterruptedException {
        // Snapshot of live threads before r runs; any new thread whose name starts with Thread- is
        // taken to be a request r started, and each is joined for at most 10 s.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        r.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(10_000);
            }
        }
    }
}
