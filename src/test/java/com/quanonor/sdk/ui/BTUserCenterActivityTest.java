/*
 * Exercises the user center activity after a login to the local test server. It covers names
 * copied to the clipboard, entries shown or hidden by init flags, the notice and Facebook links,
 * the lost-order report, the auto password after a third-party login, the gift, server and
 * recharge dialogs, and the companion app install. Tests log in through BTFloatViewTest's helpers,
 * open a fresh activity, click views and read results back from views, the clipboard, toasts,
 * dialogs and started intents. A test that needs other flags edits the server's game record before
 * login.
 */
package com.quanonor.sdk.ui;

import static com.quanonor.sdk.ui.BTFloatViewTest.lastStarted;
import static com.quanonor.sdk.ui.BTFloatViewTest.loginToGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.R;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.model.BTSDKModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.BTServer;

@RunWith(BTTestRunner.class)
public class BTUserCenterActivityTest {

    private BTServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        BTFloatViewTest.resetModels();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static BTUserCenterActivity open() {
        return Robolectric.buildActivity(BTUserCenterActivity.class).setup().get();
    }

    /**
     * Reads the first item of the primary clip. With nothing copied, getPrimaryClip gives null and
     * this throws, so call it only after a copy click.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Dialog and Activity share no type that declares findViewById, so the lookup branches on the
     * runtime class; any other object fails the Activity cast.
     */
    private static String text(Object from, int id) {
        View v = from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((Activity) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Uses the same Dialog-or-Activity lookup as text and pauses in TestEnv.settle after every
     * click, so no test has to repeat that wait.
     */
    private static void click(Object from, int id) {
        (from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((Activity) from).findViewById(id)).performClick();
        TestEnv.settle(100);
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Names copied, entries by the model's flags, notice and Facebook page, lost-order report refused/accepted. */
    @Test
    public void namesEntriesLinksAndLostOrder() {
        loginToGame(server, null);
        BTUserCenterActivity uc = open();
        assertEquals("flyer", text(uc, R.id.gp_sdk_tv_username));
        click(uc, R.id.gp_sdk_tv_username);
        assertEquals("flyer", clip());
        String xh = BTSDKModel.getInstance().getBtXHBean().getUsername();
        assertEquals(xh, text(uc, R.id.gp_sdk_tv_username_xh));
        click(uc, R.id.gp_sdk_tv_username_xh);
        assertEquals(xh, clip());
        // Under the default game record all six flag-driven entries are visible, while
        // copy-password stays gone after this ordinary login; the next test shows it after a
        // Facebook login.
        for (int id : new int[]{R.id.sdkTrMyGift, R.id.sdkTrServer, R.id.sdkTrRechargeBack, R.id.sdkRlApp, R.id.sdkTrFacebook,
                R.id.gp_sdk_tv_notice}) {
            assertEquals(View.VISIBLE, shown(uc, id));
        }
        assertEquals(View.GONE, shown(uc, R.id.gp_sdk_tv_copy_password));

        lastStarted();
        click(uc, R.id.gp_sdk_tv_notice);
        assertEquals(BTNoticeActivity.class.getName(), lastStarted().getComponent().getClassName());
        click(uc, R.id.sdkTvButtonFBGame);
        assertEquals("https://facebook.example/btgame", lastStarted().getDataString());

        // With the order panel open, a short id is refused with a toast, while an id in the longer
        // grouped form is sent to the server. Its success toast comes back asynchronously, hence
        // waitFor.
        click(uc, R.id.gp_sdk_tv_order_question);
        assertEquals(View.VISIBLE, shown(uc, R.id.gp_sdk_ll_order));
        EditText et = uc.findViewById(R.id.sdkEtGoogleOrder);
        et.setText("GPA.123456");
        click(uc, R.id.gp_sdk_tv_copy_order);
        assertEquals("请输入正确的谷歌订单号!", ShadowToast.getTextOfLatestToast());
        et.setText("GPA.1234-5678-9012-34567");
        click(uc, R.id.gp_sdk_tv_copy_order);
        TestEnv.waitFor(() -> ShadowToast.showedToast("提交成功,请耐心等待,核实后将为您补单."));
    }

    /** After a first Facebook login the auto password is shown and copied; flags off hide the entries. */
    @Test
    public void autoPasswordAfterThirdPartyLoginAndHiddenEntries() {
        // The game record is edited before login so that the init data the user center reads has
        // google_open 0, no Facebook link, no cards, no server list and empty notice content.
        JsonObject game = server.game("101");
        game.addProperty("google_open", 0);
        game.addProperty("fb_url", "");
        game.add("cards", new JsonArray());
        game.add("serverlist", new JsonArray());
        game.getAsJsonObject("page_data").addProperty("content", "");
        loginToGame(server, "fb-1001");
        BTUserCenterActivity uc = open();
        for (int id : new int[]{R.id.sdkTrMyGift, R.id.sdkTrServer, R.id.sdkTrRechargeBack, R.id.sdkRlApp, R.id.sdkTrFacebook,
                R.id.gp_sdk_tv_notice, R.id.gp_sdk_ll_password}) {
            assertEquals(View.GONE, shown(uc, id));
        }
        // The password row starts hidden. Clicking copy-password reveals the generated password,
        // which must be non-empty before its own copy button puts it on the clipboard.
        click(uc, R.id.gp_sdk_tv_copy_password);
        assertEquals(View.VISIBLE, shown(uc, R.id.gp_sdk_ll_password));
        String pwd = text(uc, R.id.gp_sdk_tv_pwd);
        assertFalse(pwd.isEmpty());
        click(uc, R.id.gp_sdk_tv_copy_pwd);
        assertEquals(pwd, clip());
    }

    /** Gift card taken, code shown and on the clipboard; server list and recharge dialogs. */
    @Test
    public void giftCardServerListAndRechargeDialogs() {
        loginToGame(server, null);
        BTUserCenterActivity uc = open();
        click(uc, R.id.sdkTrMyGift);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Newcomer pack", text(card, R.id.tvCardName));
        click(card, R.id.sdkBtnGetCard);
        // Taking the card is a server round trip. The test waits for a new dialog to replace the
        // card dialog, then expects the code both in that dialog and on the clipboard.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != card);
        assertFalse(card.isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tvCardCode).contains("NEWBT-7K2Q-91XA"));
        assertEquals("NEWBT-7K2Q-91XA", clip());

        click(uc, R.id.sdkTrServer);
        // The test server's list gives three lines, one per server, and the third starts with the
        // server name followed by a tab.
        String[] lines = text(ShadowDialog.getLatestDialog(), R.id.tvServer).split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[2].startsWith("S3 Ember\t"));
        click(uc, R.id.sdkTrRechargeBack);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.sdkTvRechargeBack).contains("Recharge 100 USD"));
    }

    /** Companion app installed -> toast; else downloaded to the external cache and its install intent started. */
    @Test
    public void companionAppInstalledOrDownloaded() {
        loginToGame(server, null);
        BTUserCenterActivity uc = open();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.zqhy.asia.btgame";
        // Registering the package with the shadow package manager makes the app count as
        // installed, so the install button only shows a toast.
        shadowOf(uc.getPackageManager()).installPackage(pi);
        click(uc, R.id.sdkBtnInstall);
        assertEquals(uc.getString(R.string.sdk_toast_installed_app), ShadowToast.getTextOfLatestToast());

        shadowOf(uc.getPackageManager()).removePackage(pi.packageName);
        lastStarted();
        click(uc, R.id.sdkBtnInstall);
        // A one-slot array lets the polling lambda keep the intent it finally sees, since a lambda
        // cannot assign a local variable.
        Intent[] install = new Intent[1];
        TestEnv.waitFor(() -> (install[0] = lastStarted()) != null);
        // The download lands under app_apk in the external cache. The view intent points at it
        // through the SDK's FileProvider authority, with read permission granted.
        File apk = new File(uc.getExternalCacheDir(), "app_apk/btgame.apk");
        assertTrue(apk.length() > 0);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.quanonor.sdk.game.fileProvider/app_apk/btgame.apk", install[0].getDataString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
