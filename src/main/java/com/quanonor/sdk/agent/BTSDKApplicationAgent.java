/*
 * Starts the analytics and attribution services when the application starts. BTSDKModel is
 * initialised first because the later steps read the application from it. Facebook, Adjust,
 * Firebase and a Google Analytics tracker follow, with the tracker's id taken from the manifest
 * meta-data. init then logs an activation event and records whether the device looks like a real
 * phone. Adjust is configured only when the sdk_adjust_app_token string resource is non-empty; it
 * then gets activity resume and pause calls through a lifecycle listener. The tracker is exposed
 * through getTracker.
 */
package com.quanonor.sdk.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanonor.sdk.model.BTSDKAdjustModel;
import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSdkAppModel;
import com.quanonor.sdk.utils.BTDeviceUtils;
import com.quanonor.sdk.utils.BTSDKNetWorkUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BTSDKApplicationAgent {

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Tracker mTracker;

    /**
     * Forwards only resume and pause to Adjust so it can measure sessions; every other lifecycle
     * event is ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    public static void init(final Application application) {
        BTSDKMainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {

            }
        });
        // This must run before the meta-data lookup below, which gets the application through
        // BTSDKModel.getApp.
        BTSDKModel.getInstance().init(application);
        // Logs the key hashes of the app's signing certificates under the tag "KeyHash:".
        getFacebookHashKeys(application);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.sdkInitialize(application);

        adjustInit(application);
        FirebaseApp.initializeApp(application);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
        try {
            ApplicationInfo appInfo = BTSDKModel.getInstance().getApp().getPackageManager()
                    .getApplicationInfo(BTSDKModel.getInstance().getApp().getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, metaData is null and this throws a
            // NullPointerException, which the catch below does not handle.
            String trackId = appInfo.metaData.getString("default_track_id");
            mTracker = analytics.newTracker(trackId);
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        BTSDKEventModel.getInstance().logActivateEvent();
        BTSDKNetWorkUtils.poolDomains(0);
        BTSdkAppModel.getInstance().deleteApk();

        // The check reports "not a real phone", so its result is negated: true here means the
        // device is not marked as mobile.
        final boolean isPC = BTDeviceUtils.checkIsNotRealPhone();
        BTSDKModel.getInstance().setIsMobile(!isPC);
    }

    private static void getFacebookHashKeys(Application application) {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(
                    application.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // One hash is logged per signing signature. The "SHA" digest is SHA-1, and
            // Base64.DEFAULT adds a trailing newline to each string.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    private static void adjustInit(final Application application) {

        final String appToken = getStringByName(application, "sdk_adjust_app_token");
        final String event_register = getStringByName(application, "sdk_adjust_event_register");
        final String event_purchase = getStringByName(application, "sdk_adjust_event_purchase");

        // A missing resource also arrives here as "" via getStringByName. The Adjust flag is
        // switched off, and no config, lifecycle listener or device ids are set up.
        if(TextUtils.isEmpty(appToken)) {
            BTSDKAdjustModel.getInstance().setOpen(false);
            return;
        }
        BTSDKAdjustModel.getInstance().setOpen(true);
        BTSDKAdjustModel.getInstance().setEventRegisterToken(event_register);
        BTSDKAdjustModel.getInstance().setEventPurchaseToken(event_purchase);
        // The production environment is always used, with verbose logging set below.
        final String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(application, appToken, environment);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.e("Adjust", attribution.toString());
            }
        });
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // The advertising id arrives later through this callback, and an empty id leaves the
        // stored value unchanged.
        Adjust.getGoogleAdId(application, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if(!TextUtils.isEmpty(googleAdId)) {
                    BTSDKModel.getInstance().setGoogle_ad_id(googleAdId);
                }
            }
        });

        // Unlike the ad id, this is read at once. A null or empty id at this point is simply not
        // stored.
        String adjustId = Adjust.getAdid();
        if(!TextUtils.isEmpty(adjustId)) {
            BTSDKModel.getInstance().setAdjust_id(adjustId);
        }
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public static Tracker getTracker() {
        return mTracker;
    }

    /**
     * Looks up a string resource by name. A missing name makes getIdentifier return 0, and
     * getString(0) then throws, so the method returns "" instead.
     */
    private static String getStringByName(Context context, String strName) {
        try {
            Resources resources = context.getResources();
            String pacName = context.getPackageName();
            int resId = resources.getIdentifier(strName, "string", pacName);
            return context.getResources().getString(resId);
        } catch (Exception e) {
            return "";
        }
    }
}
