/*
 * Tests the model singletons on Robolectric, covering the pay-path switch, the saved-accounts
 * cache and the analytics events. Each test starts from freshly reset BTSDKModel and
 * BTSDKEventModel instances, with the model initialised on the test application. State lives in
 * singletons and in on-device storage, so the reset-then-init order in setUp is what keeps tests
 * apart. The event test also resets BTSDKEventModel inside its loop to act out two app starts,
 * while stored markers carry over between them.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.model.bean.AccountBean;
import com.quanonor.sdk.pay.utils.Purchase;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(BTTestRunner.class)
public class BTSDKModelTest {

    @Before
    public void setUp() throws Exception {
        // Reset comes before init, so each test works on a model freshly bound to the application
        // rather than one left behind by an earlier test.
        TestEnv.resetSingletons(BTSDKModel.class, BTSDKEventModel.class);
        BTSDKModel.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** The pay path switch: out-of-range types are clamped to 0/1. */
    @Test
    public void putPayStateClampsAndPicksThePurchaseApi() {
        BTSDKModel m = BTSDKModel.getInstance();
        // Trace: purchase type 7 is above 1 and ends as 1, so useApiPurchase is true. Consume type
        // -2 is below 0 and ends as 0, so useApiConsume is false.
        m.putPayState(7, -2);
        assertTrue(m.useApiPurchase());
        assertFalse(m.useApiConsume());
        // Mirror case: -1 becomes 0 and 3 becomes 1, which flips both flags. The first argument
        // drives the purchase flag and the second the consume flag, independently.
        m.putPayState(-1, 3);
        assertFalse(m.useApiPurchase());
        assertTrue(m.useApiConsume());
    }

    /** Saved accounts: a new name goes first, a known one stays once; the last login is remembered. */
    @Test
    @SuppressWarnings("unchecked")
    public void saveAccountsPutsNewFirstAndKeepsKnownOnce() {
        BTSDKModel m = BTSDKModel.getInstance();
        m.saveAccounts("ta_a", "1");
        m.saveAccounts("ta_b", "2");
        // Trace: ta_a gives [ta_a], then new ta_b goes first for [ta_b, ta_a], then known ta_a
        // neither repeats nor moves. The last-login record still takes the newest password "3".
        m.saveAccounts("ta_a", "3");
        BTSDKCache cache = BTSDKCache.get(m.getApp());
        // getAsObject returns a plain Object, hence the unchecked cast suppressed on the method.
        List<AccountBean> list = (ArrayList<AccountBean>) cache.getAsObject("bt_gp_sdk_accounts");
        assertEquals("ta_b,ta_a", list.stream().map(AccountBean::getUsername).collect(Collectors.joining(",")));
        assertEquals("3", ((AccountBean) cache.getAsObject("bt_gp_sdk_last_dh")).getPassword());
    }

    /** Events reach Facebook and Firebase; the _only events are sent once across two app starts. */
    @Test
    public void eventsReachAnalyticsAndOnlyEventsOnce() throws Exception {
        // Both analytics classes expose their logged events through static lists; clearing them
        // keeps counts from earlier tests out.
        AppEventsLogger.getLoggedEvents().clear();
        FirebaseAnalytics.getLoggedEvents().clear();
        for (int start = 0; start < 2; start++) {
            // Resetting only the event model acts as a fresh app start while stored preferences
            // persist. The second pass therefore shows which events are sent once across starts.
            TestEnv.resetSingletons(BTSDKEventModel.class);
            BTSDKEventModel.getInstance().logActivateEvent();
            BTSDKEventModel.getInstance().logCompleteRegistrationEvent();
            BTSDKEventModel.getInstance().logIntoGameEvent();
        }
        // The purchaseToken t9 in this JSON is what the Facebook purchase event must carry.
        Purchase p = new Purchase("{\"orderId\":\"GPA.9\",\"productId\":\"btgame.gem60\",\"purchaseToken\":\"t9\"}", "s9");
        BTSDKEventModel.getInstance().logCompletePurchaseEvent(0.99f, "ta-order", p);

        List<String> fb = AppEventsLogger.getLoggedEvents().stream().map(e -> e.name).collect(Collectors.toList());
        List<String> fa = FirebaseAnalytics.getLoggedEvents().stream().map(e -> e.name).collect(Collectors.toList());
        for (List<String> names : List.of(fb, fa)) {
            // activate fires on each of the two starts, while each _only event appears exactly
            // once; sdk_purchase_only comes from the single purchase after the loop.
            assertEquals(2, names.stream().filter("activate"::equals).count());
            for (String only : new String[]{"activate_only", "register_only", "into_game_only", "sdk_purchase_only"}) {
                assertEquals(only, 1, names.stream().filter(only::equals).count());
            }
        }
        // sign_up is checked on Firebase only, twice, once per registration call.
        assertEquals(2, fa.stream().filter("sign_up"::equals).count());
        AppEventsLogger.Event buy = AppEventsLogger.getLoggedEvents().stream().filter(e -> e.name.equals("fb_mobile_purchase")).findFirst().get();
        assertEquals("t9", buy.parameters.getString("fb_iap_purchase_token"));
        assertEquals("ta-order", FirebaseAnalytics.getLoggedEvents().stream()
                .filter(e -> e.name.equals("ecommerce_purchase")).findFirst().get().params.getString("transaction_id"));
        // Logging the purchase also leaves a preference flag keyed by the game order id.
        assertTrue(BTSPUtils.getBoolean("BT_SDK_GID_ta-order", false));
    }
}
