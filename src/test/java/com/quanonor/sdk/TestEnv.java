package com.quanonor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.model.BTSDKApi;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BTServer;

/** Shared test plumbing: the server stand-in, waiting on the paused main looper, singleton reset. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the BT server stand-in on 127.0.0.1 and points the SDK at it. */
    public static BTServer startServer() throws Exception {
        BTServer server = BTServer.start(0);
        BTSDKConstance.HTTP_URL = server.url() + BTSDKConstance.API;
        return server;
    }

    /** Gives the package a signing certificate, as an installed app has (the app start reads it). */
    public static void signPackage(Context context) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
    }

    /** The device's part: a signed package, Picasso's provider, and the game's activity. */
    public static Activity startGame() {
        Application app = RuntimeEnvironment.getApplication();
        signPackage(app);
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inits the BT layer for the server stand-in's game and answers "ok:msg" once its reply is in. */
    public static String initSdk(Activity game) {
        String[] result = new String[1];
        BTSDKApi.getInstance().initSDK(game, "1001", "101", "btgame-appkey", (ok, msg) -> result[0] = ok + ":" + msg);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Fills the open BT login dialog and taps its login button. */
    public static void tapLogin(String name, String password) {
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.sdkEtUsernameLogin)).setText(name);
        ((EditText) dlg.findViewById(R.id.sdkEtPasswordLogin)).setText(password);
        dlg.findViewById(R.id.sdkBtnLogin).performClick();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time of Robolectric's clock, letting background replies land. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Forgets the state a singleton keeps between tests: a lazily made instance is dropped, a final
     * one has its fields set back to their defaults.
     */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != c) {
                    continue;
                }
                f.setAccessible(true);
                if (!Modifier.isFinal(f.getModifiers())) {
                    f.set(null, null);
                    continue;
                }
                Object instance = f.get(null);
                Object fresh = newInstance(c);
                for (Field g : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(g.getModifiers()) && !Modifier.isFinal(g.getModifiers())) {
                        g.setAccessible(true);
                        g.set(instance, g.get(fresh));
                    }
                }
            }
        }
    }

    private static Object newInstance(Class<?> c) throws Exception {
        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        return k.newInstance();
    }
}
