/*
 * Drives GameActivity end to end under Robolectric. It taps the game's buttons, found by tag, and
 * fills the SDK's dialog views, found by resource id, then steps the paused main looper until
 * toasts, dialogs or list rows appear. The server's URL is written into BTSDKConstance.HTTP_URL
 * before the activity is built, so every SDK request made from then on goes to it. All waiting
 * goes through step(): waitFor polls a condition for up to 15 s of wall time, and settle runs a
 * fixed 40 steps. The toastsSeen counter is shared by printToasts and waitForToast, so each toast
 * is printed exactly once.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanonor.sdk.R;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BTServer;

/**
 * Plays the device and the player for GameActivity under Robolectric, against the BT server
 * stand-in on 127.0.0.1: registers a new account through the login dialog, logs in, pays (unpaid),
 * opens the user centre, logs out and exits. The game prints what it hears; toasts are printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Index of the next toast in the application's shown-toast list that has not been printed yet;
     * only printToasts advances it.
     */
    private int toastsSeen = 0;

    @Test
    public void play() throws Exception {
        BTServer server = BTServer.start(0);
        BTSDKConstance.HTTP_URL = server.url() + BTSDKConstance.API;
        Application app = RuntimeEnvironment.getApplication();
        // Done before the activity is built, because SDK initialisation already runs in
        // GameActivity.onCreate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // Registered under the package-prefixed authority Picasso's own provider uses, so Picasso
        // can be used in this run.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        try {
            // setup() runs create, start and resume, so initSDK has been called by the time
            // waitForToast starts waiting for the first toast.
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            waitForToast();

            click(game, "Login");
            settle();
            Dialog login = ShadowDialog.getLatestDialog();
            // Takes the last five digits of the clock, 0 to 99999; for example 123456789 % 100000
            // = 56789 gives "player56789", so repeated runs seldom reuse a name.
            String player = "player" + (System.currentTimeMillis() % 100000);
            login.findViewById(R.id.sdkTvRegisterLogin).performClick();
            login.findViewById(R.id.sdkTvRegisterType).performClick();
            type(login, R.id.sdkEtCustomReg, player);
            type(login, R.id.sdkEtPasswordReg, "secret123");
            type(login, R.id.sdkEtPasswordRegAgain, "secret123");
            GameActivity.say("registering " + player + " in the login dialog");
            login.findViewById(R.id.sdkBtnRegister).performClick();
            ListView subAccounts = login.findViewById(R.id.sdkListViewAcc1);
            // Registration completes asynchronously, so the looper is stepped until the list has
            // an adapter holding at least one row.
            waitFor(() -> subAccounts.getAdapter() != null && subAccounts.getAdapter().getCount() > 0);
            printToasts();
            // Builds row 0 through the adapter with no recycled view, so its child views exist
            // without the ListView having been laid out.
            View first = subAccounts.getAdapter().getView(0, null, subAccounts);
            GameActivity.say("choosing sub-account " + ((TextView) first.findViewById(R.id.sdkTvXH)).getText());
            first.findViewById(R.id.sdkTvXHAction).performClick();
            // Choosing the sub-account closes the login dialog, so the dialog no longer showing is
            // the sign that login has finished.
            waitFor(() -> !login.isShowing());
            settle();

            click(game, "Pay");
            waitForToast();
            Dialog pay = ShadowDialog.getLatestDialog();
            GameActivity.say("pay dialog says: " + ((TextView) pay.findViewById(R.id.sdkTvPayContent)).getText());

            click(game, "User centre");
            settle();
            // getNextStartedActivity removes intents from the queue in order, so intents for other
            // activities are skipped. The loop ends at null if no BTUserCenterActivity intent is
            // queued.
            Intent centre = shadowOf(app).getNextStartedActivity();
            while (centre != null && !centre.getComponent().getClassName().endsWith("BTUserCenterActivity")) {
                centre = shadowOf(app).getNextStartedActivity();
            }
            // Robolectric records started activities but does not launch them, so the user centre
            // is built here from the captured intent.
            Activity userCentre = Robolectric.buildActivity(
                    com.quanonor.sdk.ui.BTUserCenterActivity.class, centre).setup().get();
            GameActivity.say("user centre shows account "
                    + ((TextView) userCentre.findViewById(R.id.gp_sdk_tv_username)).getText()
                    + ", sub-account " + ((TextView) userCentre.findViewById(R.id.gp_sdk_tv_username_xh)).getText());
            userCentre.finish();

            click(game, "Logout");
            // Logout opens a new dialog, so the test waits until the latest dialog differs from
            // the old login dialog and is showing.
            waitFor(() -> ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().isShowing());
            GameActivity.say("logged out: the login dialog is shown again");
            ShadowDialog.getLatestDialog().dismiss();

            click(game, "Exit");
            settle();
            AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
            GameActivity.say("exit asks: " + shadowOf(exit).getTitle() + " / " + shadowOf(exit).getMessage());
            exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameActivity.say("stayed in the game");
        } finally {
            server.stop();
        }
    }

    /**
     * Relies on GameActivity setting each button's tag to its label.
     */
    private void click(Activity game, String label) {
        GameActivity.say("tap " + label);
        game.getWindow().getDecorView().findViewWithTag(label).performClick();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * A toast that was shown but not yet printed satisfies the wait at once.
     */
    private void waitForToast() {
        waitFor(() -> ShadowToast.shownToastCount() > toastsSeen);
        printToasts();
    }

    /**
     * The condition is checked before the first step, so a condition that already holds returns
     * without advancing the looper.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game waited 15 s in vain");
            }
            step();
        }
        printToasts();
    }

    /**
     * Forty steps advance 2 s of looper time and sleep at least 200 ms of real time.
     */
    private void settle() {
        for (int i = 0; i < 40; i++) {
            step();
        }
        printToasts();
    }

    private static void step() {
        // Runs the main-looper tasks that fall due within the next 50 ms; the short sleep then
        // gives pool threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads each toast's text from its shadow's "text" field and prints only the toasts at index
     * toastsSeen and above.
     */
    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            GameActivity.say("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
    }
}
