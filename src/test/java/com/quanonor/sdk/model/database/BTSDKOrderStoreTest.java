/*
 * Tests the two local order stores. The loss helper keeps raw purchases per account. The order
 * helper holds rows that move from created through bound, consumed and synced. purchase builds
 * billing Purchase objects whose token and signature derive from the order id, so the asserts can
 * predict them. Rows persist between tests, so ours filters to this test's TA- orders and
 * nextMillis spaces creations apart.
 */
package com.quanonor.sdk.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.BTUserDHBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(BTTestRunner.class)
public class BTSDKOrderStoreTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.resetSingletons(BTSDKModel.class);
        // The stores take the logged-in account from the model, so the model is reset and
        // initialised first.
        BTSDKModel.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static Purchase purchase(String order, String sku, long time) throws Exception {
        return new Purchase(new JSONObject().put("orderId", order).put("productId", sku).put("purchaseTime", time)
                .put("purchaseToken", "tok-" + order).toString(), "sig-" + order);
    }

    /** createTime is unique and taken from the wall clock: let it move on between orders. */
    private static void nextMillis() {
        long t = System.currentTimeMillis();
        // Waits until the clock is at least 2 ms past t, so the next createTime differs.
        TestEnv.waitFor(() -> System.currentTimeMillis() > t + 1);
    }

    /** This test's orders (pOrder "TA-..."), in the list's order. */
    private static String ours(List<BTSDKMiJuOrder> list) {
        return list.stream().map(BTSDKMiJuOrder::getpOrder).filter(p -> p.startsWith("TA-")).collect(Collectors.joining(","));
    }

    /** A purchase is kept once, under the logged-in account, and listed newest first. */
    @Test
    public void lossStoreKeepsEachPurchaseOnceNewestFirst() throws Exception {
        // Saving DH info makes ta_user the account whose name the loss rows must carry.
        BTSDKModel.getInstance().saveDHInfo(new BTUserDHBean("ta_user", "t", "1", false, "", "", ""));
        BTSDKLossHelper loss = BTSDKLossHelper.getInstance();
        loss.insert(purchase("GPA.1", "ta.gem", 1));
        loss.insert(purchase("GPA.2", "ta.gem", 2));
        // Re-inserting GPA.1 must not add a row; isAddLoss looks purchases up by signature.
        loss.insert(purchase("GPA.1", "ta.gem", 1));
        assertTrue(loss.isAddLoss("sig-GPA.1"));
        assertFalse(loss.isAddLoss("sig-GPA.3"));
        List<BTSDKLossOrderBean> all = loss.getAllLoseOrder();
        List<String> sigs = all.stream().map(b -> b.signature).collect(Collectors.toList());
        // GPA.2 heads the list even though GPA.1 was inserted again last, so the ignored duplicate
        // did not move.
        assertEquals(List.of("sig-GPA.2", "sig-GPA.1"), sigs.subList(0, 2));
        assertEquals(1, Collections.frequency(sigs, "sig-GPA.1"));
        assertEquals("ta_user", all.get(0).username);
        // The stored json is the purchase's original JSON string, unchanged.
        assertEquals(purchase("GPA.1", "ta.gem", 1).getOriginalJson(), all.get(1).json);
    }

    /** Order rows: created -> matched by sku and time -> bound once -> consumed -> synced. */
    @Test
    public void orderIsBoundOnlyWhileUntouchedThenConsumedAndSynced() throws Exception {
        BTSDKMorderHelper db = BTSDKMorderHelper.getInstance();
        assertTrue(db.onPOrderCreated("ta.gem", "TA-P1"));
        nextMillis();
        assertTrue(db.onPOrderCreated("ta.gem", "TA-P2"));
        nextMillis();
        assertTrue(db.onPOrderCreated("ta.other", "TA-P3"));
        nextMillis();
        // A repeated pOrder is refused.
        assertFalse(db.onPOrderCreated("ta.gem", "TA-P1"));
        Map<String, Long> at = db.getAllOrders().stream().collect(Collectors.toMap(BTSDKMiJuOrder::getpOrder, BTSDKMiJuOrder::getCreateTime));
        // later is 1 s after TA-P3, past every createTime.
        long c1 = at.get("TA-P1"), later = at.get("TA-P3") + 1000;

        // The match is the newest untouched row of the same sku created strictly before the
        // purchase time. At P2's own createTime that is P1, and P3 is skipped for its other sku.
        assertEquals("TA-P1", db.getPOrder(purchase("GPA.X", "ta.gem", at.get("TA-P2"))));
        // At later, P2 is the newest ta.gem row before that time.
        assertEquals("TA-P2", db.getPOrder(purchase("GPA.X", "ta.gem", later)));
        // At c1 no ta.gem row is strictly older, so the result is an empty string.
        assertEquals("", db.getPOrder(purchase("GPA.X", "ta.gem", c1)));

        // Binding GPA.A to P2 makes P2 no longer untouched, so the same later purchase now falls
        // back to P1.
        assertTrue(db.onGooglePay(purchase("GPA.A", "ta.gem", later), "TA-P2"));
        assertEquals("TA-P1", db.getPOrder(purchase("GPA.X", "ta.gem", later)));
        // A second bind to an already bound P2 records nothing for GPA.B, and GPA.A stays bound.
        db.onGooglePay(purchase("GPA.B", "ta.gem", later + 1), "TA-P2");
        assertNull(db.queryPOrder("GPA.B"));
        assertEquals("TA-P2", db.queryPOrder("GPA.A"));
        // Unpaid rows come newest first: P3, then P1.
        assertEquals("TA-P3,TA-P1", ours(db.getAllNoPayOrders()));

        List<BTSDKMiJuOrder> noSync = db.getAllNoSyncOrders();
        assertEquals("TA-P2", ours(noSync));
        // The bound row rebuilds a Purchase with GPA.A's order id, token and signature.
        Purchase stored = noSync.stream().filter(o -> o.getpOrder().equals("TA-P2")).findFirst().get().getPurchase();
        assertEquals("GPA.A", stored.getOrderId());
        assertEquals("tok-GPA.A", stored.getPurchaseToken());
        assertEquals("sig-GPA.A", stored.getSignature());

        assertEquals("TA-P2", ours(db.getAllNoConsumeOrders()));
        // Consume is keyed by purchase token and sync by Google order id; consuming alone leaves
        // the row unsynced.
        db.onOrderConsume("tok-GPA.A");
        assertEquals("", ours(db.getAllNoConsumeOrders()));
        assertEquals("TA-P2", ours(db.getAllNoSyncOrders()));
        db.onOrderSync("GPA.A");
        assertEquals("", ours(db.getAllNoSyncOrders()));
        BTSDKMiJuOrder done = db.getAllFinishedOrders().stream().filter(o -> o.getpOrder().equals("TA-P2")).findFirst().get();
        // A finished row has state 3 and consume 1.
        assertEquals(3, done.getState());
        assertEquals(1, done.getConsume());
    }
}
