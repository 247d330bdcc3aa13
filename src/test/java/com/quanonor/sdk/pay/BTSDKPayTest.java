/*
 * Runs the SDK's pay flow end to end against a local test server and a simulated Play Store
 * account. Each test logs into game 101 through loginGame, then calls pay, which wraps
 * BTSDKApi.pay and records each callback as "ok:msg" in results. Tests wait on the size of
 * results, read the pay dialog through payText, and check the newest order row with
 * assertPaidOrderDone. tearDown stops the game's billing, sets the static paid flag back to false,
 * and stops the server.
 */
package com.quanonor.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreAccount;
import com.android.vending.billing.PlayStoreBillingService;
import com.android.vending.billing.PlayStoreBuyActivity;
import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.R;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.agent.BTSDKApplicationAgent;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.BTSDKLoginModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.MjHttpManager;
import com.quanonor.sdk.model.bean.BTPayParams;
import com.quanonor.sdk.model.database.BTSDKMiJuOrder;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.BTServer;

@RunWith(BTTestRunner.class)
public class BTSDKPayTest {

    private BTServer server;
    private Activity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        TestEnv.resetSingletons(BTSDKApi.class, BTSDKModel.class, BTSDKLoginModel.class, MjHttpManager.class);
    }

    @After
    public void tearDown() {
        // This pairs with onGameStart in loginGame.
        BTSDKApi.getInstance().onGameStop();
        PlayStoreAccount.setPaid(false);
        server.stop();
    }

    /** Unpaid cancels; paid: pay_v2, purchase, paydo_v2 (3 "not yet" answers retried), consume, row synced;
     *  4 "not yet" answers end in failure, and checkOrders resends the bound, unsynced order. */
    @Test
    public void billingLibraryPay() {
        loginGame();
        // The account starts unpaid, so the purchase is cancelled and the same message reaches
        // both the callback and the dialog.
        pay("btgame.gem60", "e1", "S1");
        TestEnv.waitFor(() -> results.size() == 1);
        assertEquals("false:用户取消", results.get(0));
        TestEnv.waitFor(() -> "用户取消".equals(payText()));

        PlayStoreAccount.setPaid(true);
        // The server answers the first 3 verifications as not yet done, and the SDK retries past
        // them.
        server.pendingVerifications(3);
        pay("btgame.gem60", "e2", "S1");
        TestEnv.waitFor(() -> results.size() == 2);
        assertEquals("true:ok", results.get(1));
        assertPaidOrderDone("btgame.gem60");

        // With 4 such answers the retries run out and the callback gets the network failure
        // message. The newest row stays at state 2 instead of the finished 3.
        server.pendingVerifications(4);
        pay("btgame.gem60", "e3", "S1");
        TestEnv.waitFor(() -> results.size() == 3);
        assertEquals("false:無法連接SDK服務器,請更換網絡後重試!", results.get(2));
        assertEquals(2, BTSDKMorderHelper.getInstance().getAllOrders().get(0).getState());
        // checkOrders resends the bound but unsynced row; with the not-yet answers spent, this one
        // verifies and completes.
        BTSDKApi.getInstance().checkOrders();
        TestEnv.waitFor(() -> results.size() == 4);
        assertEquals("true:ok", results.get(3));
        assertPaidOrderDone("btgame.gem60");
    }

    /** purchase_type 0 through IabHelper and the Play Store's billing service: unpaid cancels; paid verifies, consumes, syncs. */
    @Test
    public void billingServicePay() {
        // purchase_type 0 on game 101 sends pay through IabHelper and the billing service.
        server.game("101").addProperty("purchase_type", 0);
        // Robolectric has no Play Store, so binding this intent is routed to a locally built
        // PlayStoreBillingService and its binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()),
                Robolectric.buildService(PlayStoreBillingService.class).create().get().onBind(bind));
        loginGame();
        pay("btgame.gem300", "e1", "S1");
        // This path opens the buy screen through an IntentSender, which playStoreAnswers runs;
        // null means any request counts as new.
        playStoreAnswers(null);
        TestEnv.waitFor(() -> results.size() == 1);
        assertEquals("false:用户取消", results.get(0));
        TestEnv.waitFor(() -> "用户取消".equals(payText()));

        PlayStoreAccount.setPaid(true);
        // Keeping the first request lets the next wait pick up the new buy intent instead of the
        // old one.
        ShadowActivity.IntentSenderRequest last = shadowOf(game).getLastIntentSenderRequest();
        pay("btgame.gem300", "e2", "S1");
        playStoreAnswers(last);
        TestEnv.waitFor(() -> results.size() == 2);
        assertEquals("true:ok", results.get(1));
        assertPaidOrderDone("btgame.gem300");
    }

    /** A purchase owned from before whose order number is lost: paying its sku consumes it and tells the user to report it. */
    @Test
    public void lostOrderNumberIsConsumedAndReported() {
        loginGame();
        PlayStoreAccount.setPaid(true);
        // The purchase is owned before pay, and loginGame has already emptied the table, so no
        // order row matches it.
        PlayStoreAccount.buy(game.getPackageName(), "btgame.monthcard", null);
        pay("btgame.monthcard", "e1", "S1");
        TestEnv.waitFor(() -> payText().startsWith("訂單號丢失,请进浮标提交谷歌订单号"));
        // The store owning nothing shows the SDK consumed the lost purchase.
        TestEnv.waitFor(() -> PlayStoreAccount.owned(game.getPackageName()).isEmpty());
    }

    /** The argument checks of BTSDKApi.pay each end in their message. */
    @Test
    public void payArgumentChecks() {
        // No wait is used before the assert, so this rejection arrives synchronously.
        pay("btgame.gem60", "e1", "S1");
        assertEquals("[false:未登录]", results.toString());
        results.clear();
        loginGame();
        // Empty extendsinfo and null servername each fail at once, in that order.
        pay("btgame.gem60", "", "S1");
        pay("btgame.gem60", "e1", null);
        assertEquals("[false:extendsinfo 字段为空，建议使用 订单号等唯一值, false:servername 字段为空，请使用字符串类型]", results.toString());
        results.clear();
        // The unknown-sku callback is immediate, but the dialog text changes later, so that part
        // is waited for.
        pay("btgame.unknown", "e1", "S1");
        assertEquals("false:未定义此商品", results.get(0));
        TestEnv.waitFor(() -> game.getString(R.string.sdk_pay_err_sku_id_fail).equals(payText()));
        results.clear();
        // The sku -1 is rejected as a bad pay id.
        pay("-1", "e1", "S1");
        assertEquals("false:支付id错误", results.get(0));
    }

    private void pay(String sku, String extendsinfo, String servername) {
        BTPayParams params = new BTPayParams();
        params.setExtendsinfo(extendsinfo);
        params.setServername(servername);
        BTSDKApi.getInstance().pay(game, sku, params, (ok, msg) -> results.add(ok + ":" + msg));
    }

    private static String payText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sdkTvPayContent)).getText().toString();
    }

    /** The newest order row is synced and consumed, and the store holds nothing unconsumed. */
    private void assertPaidOrderDone(String sku) {
        // Rows come newest first, so index 0 is this pay's row; the wait covers the asynchronous
        // consume.
        TestEnv.waitFor(() -> BTSDKMorderHelper.getInstance().getAllOrders().get(0).getConsume() == 1);
        BTSDKMiJuOrder row = BTSDKMorderHelper.getInstance().getAllOrders().get(0);
        assertEquals(sku, row.getSku());
        assertEquals(3, row.getState());
        assertEquals(1, row.getSync());
        assertTrue(row.getgOrder().startsWith("GPA."));
        TestEnv.waitFor(() -> PlayStoreAccount.owned(game.getPackageName()).isEmpty());
    }

    /** The device's part: the Play Store screen the buy intent opens runs, and its result goes back through the SDK. */
    private void playStoreAnswers(ShadowActivity.IntentSenderRequest previous) {
        // Waits for an IntentSender request other than previous, which is the one this pay made.
        TestEnv.waitFor(() -> shadowOf(game).getLastIntentSenderRequest() != previous);
        ShadowActivity.IntentSenderRequest req = shadowOf(game).getLastIntentSenderRequest();
        // The buy intent is recovered from the RoboIntentSender's PendingIntent and run in
        // PlayStoreBuyActivity. Its result code and data then reach the SDK under the original
        // request code.
        Intent buy = shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent()).getSavedIntent();
        Activity store = Robolectric.buildActivity(PlayStoreBuyActivity.class, buy).create().get();
        BTSDKApi.getInstance().getActivityResultCallback().onActivityResult(req.requestCode,
                shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    /** App start (then an empty order table and store: the sandbox keeps both between tests), the game's billing
     *  start, init, and a login through the dialog (one played sub-account: direct entry). */
    private void loginGame() {
        server.addUser("payer01", "secret1", "101", "role1");
        Application app = RuntimeEnvironment.getApplication();
        game = TestEnv.startGame();
        BTSDKApplicationAgent.init(app);
        // Emptying the table makes index 0 in assertPaidOrderDone this test's row.
        BTSDKMorderHelper.getInstance().getWritableDatabase().delete("mijuorders", null, null);
        // Consuming leftovers keeps a purchase owned since an earlier test from being taken as
        // lost.
        for (PlayStoreAccount.Receipt owned : PlayStoreAccount.owned(app.getPackageName())) {
            PlayStoreAccount.consume(app.getPackageName(), owned.token);
        }
        BTSDKApi.getInstance().onGameStart(game);
        assertEquals("true:init ok", TestEnv.initSdk(game));
        String[] r = new String[1];
        BTSDKApi.getInstance().login(game, (ok, name, token, uid, msg) -> r[0] = ok + ":" + msg);
        TestEnv.tapLogin("payer01", "secret1");
        TestEnv.waitFor(() -> r[0] != null);
        // Direct entry reports true with an empty message.
        assertEquals("true:", r[0]);
    }
}
