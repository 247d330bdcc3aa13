/*
 * Tests the floating button the SDK attaches to the game's content view after login, plus the
 * popup window. resetModels, loginToGame, floatOf and lastStarted are static helpers. loginToGame
 * logs in as the password account flyer or as a new Facebook user, and returns once the callback
 * succeeded and a BTFloatView is attached. Touches go straight to onTouchEvent, and idle advances
 * main-looper time, so the 3-second half-hide and the minute-based prompts run without real
 * waiting. setUp shifts the default time zone and tearDown restores it.
 */
package com.quanonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.R;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.agent.BTSDKApplicationAgent;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.BTSDKDlgModel;
import com.quanonor.sdk.model.BTSDKLoginModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSdkAppModel;
import com.quanonor.sdk.model.MjHttpManager;
import com.quanonor.sdk.model.bean.BTFloatPositionBean;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import server.BTServer;

@RunWith(BTTestRunner.class)
public class BTFloatViewTest {

    private BTServer server;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        resetModels();
        // "Today" for the once-a-day prompts is the local date: run where it is not the UTC date.
        zone = TimeZone.getDefault();
        // UTC hour of day from epoch millis. Before 11:00 UTC, GMT-12 is still on the previous
        // date; otherwise GMT+14 is already on the next. At 09:00 UTC, for example, GMT-12 reads
        // 21:00 the day before.
        long utcHour = System.currentTimeMillis() / 3_600_000 % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour < 11 ? "GMT-12:00" : "GMT+14:00"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    static void resetModels() throws Exception {
        TestEnv.resetSingletons(BTSDKApi.class, BTSDKModel.class, BTSDKLoginModel.class, MjHttpManager.class,
                BTSDKDlgModel.class, BTSdkAppModel.class);
    }

    /** Init, then login through the dialog: account "flyer" (one played sub-account) or a new Facebook user. */
    static Activity loginToGame(BTServer server, String fbUser) {
        Application app = RuntimeEnvironment.getApplication();
        Activity game = TestEnv.startGame();
        BTSDKApplicationAgent.init(app);
        assertEquals("true:init ok", TestEnv.initSdk(game));
        boolean[] done = new boolean[1];
        BTSDKApi.getInstance().login(game, (ok, name, token, uid, msg) -> done[0] = ok);
        Dialog dlg = ShadowDialog.getLatestDialog();
        if (fbUser == null) {
            // Waits until isHasServer is true before the password login goes ahead.
            TestEnv.waitFor(() -> BTSDKModel.getInstance().isHasServer());
            server.addUser("flyer", "secret1", "101", "Hero");
            TestEnv.tapLogin("flyer", "secret1");
        } else {
            // With a current token the Facebook button logs in directly, and the new user then
            // picks the first sub-account. The token is cleared afterwards.
            AccessToken.setCurrentAccessToken(new AccessToken("fb-token", fbUser, 0));
            dlg.findViewById(R.id.sdkIvFacebookLogin).performClick();
            ListView lv = dlg.findViewById(R.id.sdkListViewAcc1);
            TestEnv.waitFor(() -> lv.getAdapter() != null);
            lv.getAdapter().getView(0, null, lv).findViewById(R.id.sdkTvXHAction).performClick();
            AccessToken.setCurrentAccessToken(null);
        }
        // Both must hold: the callback reported true and a float view is attached.
        TestEnv.waitFor(() -> done[0] && floatOf(game) != null);
        return game;
    }

    static BTFloatView floatOf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only direct children of the content view are searched; null if none matches.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BTFloatView) {
                return (BTFloatView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** The last activity started since the previous call. */
    static Intent lastStarted() {
        Intent i, last = null;
        // Drains the started-activity queue, so each call sees only the starts made since the last
        // one.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = i;
        }
        return last;
    }

    private static boolean touch(View v, int action, int x, int y) {
        // The return value tells whether the view took the touch, which the half-hide checks rely
        // on.
        return v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View v, int x, int y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Settling lets work posted by the tap run, such as starting the user centre.
        TestEnv.settle(100);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Shown after login; drag snaps to the nearer edge and is saved; a small portrait icon is cropped square; half-hides after 3 s; tap opens the user centre; hide, resume, ignoreResume. */
    @Test
    public void floatDragSnapSleepTapAndResume() {
        Activity game = loginToGame(server, null);
        BTFloatView fv = floatOf(game);
        // Lets the view lay out before its sizes are read.
        TestEnv.settle(700);
        int w = fv.getWidth(), h = fv.getHeight(), s = fv.mWidth;
        assertEquals(View.VISIBLE, fv.getVisibility());
        // s is the icon size, and the view is more than three icons wide and tall.
        assertTrue(w > 3 * s && h > 3 * s);

        // Grabs the icon at its centre, s/2 across and 120 + s/2 down.
        touch(fv, MotionEvent.ACTION_DOWN, s / 2, 120 + s / 2);
        touch(fv, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2);
        // Released at three quarters of the width, nearer the right edge, the icon snaps to left =
        // w - s, with top h/2 - s/2 centred on the release point. With w 1080 and s 120, left is
        // 960.
        touch(fv, MotionEvent.ACTION_UP, w * 3 / 4, h / 2);
        BTFloatPositionBean saved = (BTFloatPositionBean) BTSDKCache.get(game.getApplication()).getAsObject("BT_SDK_FLOAT_POSITION");
        assertEquals(w - s, saved.left);
        assertEquals(h / 2 - s / 2, saved.top);
        lastStarted();
        tap(fv, w - s + 2, h / 2);  // inside only once snapped to the right edge
        assertEquals(BTUserCenterActivity.class.getName(), lastStarted().getComponent().getClassName());
        // A bitmap s/2 wide and 2s/3 tall comes back s/2 by s/2, with the taller side cropped to
        // the shorter.
        fv.setBitmap(Bitmap.createBitmap(s / 2, s * 2 / 3, Bitmap.Config.ARGB_8888));
        assertEquals(s / 2, fv.mBitmap.getWidth());
        assertEquals(s / 2, fv.mBitmap.getHeight());

        // After 3.1 s of looper time, a touch just inside the old left edge is refused, while one
        // 2 px from the screen edge is still taken.
        idle(Duration.ofMillis(3100));
        assertFalse(touch(fv, MotionEvent.ACTION_DOWN, w - s + 2, h / 2));
        assertTrue(touch(fv, MotionEvent.ACTION_DOWN, w - 2, h / 2));

        BTSDKApi.getInstance().hideFloat();
        assertEquals(View.GONE, fv.getVisibility());
        // onResume after hideFloat attaches a new view, which must restore the saved right-edge
        // position.
        BTSDKApi.getInstance().onResume(game);
        BTFloatView second = floatOf(game);
        assertNotSame(fv, second);
        assertEquals(View.VISIBLE, second.getVisibility());
        TestEnv.settle(700);
        assertTrue("saved position restored", touch(second, MotionEvent.ACTION_DOWN, w - s + 2, h / 2));
        // ignoreResume makes the next onResume keep the current view.
        BTSDKApi.getInstance().ignoreResume();
        BTSDKApi.getInstance().onResume(game);
        assertSame(second, floatOf(game));
    }

    /** The card prompt after 5 min and the server prompt after 10 open their dialogs (a server with no start time listed bare), once a local day; recharge prompt. */
    @Test
    public void timedPromptsOnceADayAndRechargePrompt() {
        // With begintime emptied, the second server is listed as "S2 Tide" followed by a bare tab.
        server.game("101").getAsJsonArray("serverlist").get(1).getAsJsonObject().addProperty("begintime", "");
        Activity game = loginToGame(server, null);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // Both last-shown times are set an hour before local midnight, which is yesterday, so
        // today's prompts are allowed.
        BTSPUtils.putLong("MIJU_SHOW_CARD_TIME", midnight.getTimeInMillis() - 3_600_000);
        BTSPUtils.putLong("MIJU_SHOW_SERVER_TIME", midnight.getTimeInMillis() - 3_600_000);
        BTFloatView fv = floatOf(game);
        // The tap point is the icon's centre at its starting position.
        int x = fv.mWidth / 2, y = 120 + fv.mWidth / 2;
        // After five minutes the tap opens the card dialog instead of the user centre.
        idle(Duration.ofMinutes(5));
        tap(fv, x, y);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Newcomer pack", ((TextView) card.findViewById(R.id.tvCardName)).getText().toString());
        card.dismiss();
        // Another five minutes makes ten, which is when the server prompt is due.
        idle(Duration.ofMinutes(5));
        tap(fv, x, y);
        Dialog servers = ShadowDialog.getLatestDialog();
        String listed = ((TextView) servers.findViewById(R.id.tvServer)).getText().toString();
        assertTrue(listed, listed.startsWith("S1 Dawn") && listed.contains("\nS2 Tide\t\nS3 Ember"));
        servers.dismiss();

        // showRecharge arms the recharge prompt for the next tap.
        fv.showRecharge();
        TestEnv.settle(100);
        tap(fv, x, y);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sdkTvRechargeBack));
        ShadowDialog.getLatestDialog().dismiss();

        // A fresh view is attached; after 11 more minutes both timed prompts have already been
        // shown today, so neither returns.
        BTSDKApi.getInstance().onResume(game);
        BTFloatView next = floatOf(game);
        idle(Duration.ofMinutes(11));
        lastStarted();
        tap(next, x, y);
        // The latest dialog is still the dismissed recharge one, so not showing means no new
        // prompt opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(BTUserCenterActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    /** The popup window shows its content. */
    @Test
    public void popupWindowShows() {
        // A plain activity is enough here, since no login is needed for the popup.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BTSDKApi.getInstance().showPoPupwindow(game);
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        assertNotNull(pw.getContentView().findViewById(R.id.iv));
    }
}
