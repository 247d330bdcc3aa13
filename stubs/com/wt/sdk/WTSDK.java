// Stand-in for the WT framework's core, the host of the WT channel implementation (SDKSDK): it
// takes the app's lifecycle from WTApplication, holds the channel's activity callback and passes
// the channel's login results on to the game's Listener.
package com.wt.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class WTSDK {
    private static WTSDK instance;
    private Application application;
    private Configuration configuration;
    private ActivityCallbackAdapter activityCallback;
    private Listener listener;

    /**
     * What the game hears from the channel: the JSON the login check answered, with WT_ChannelID
     * added to its data.
     */
    public interface Listener {
        void onLoginResult(String result);

        void onSwitchAccount(String result);
    }

    public static WTSDK getInstance() {
        if (instance == null) {
            instance = new WTSDK();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        this.application = app;
    }

    public void onAppCreate(Application app) {
        this.application = app;
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        this.configuration = newConfig;
    }

    /**
     * The app WTApplication reported, null before it started.
     */
    public Application getApplication() {
        return application;
    }

    /**
     * The last configuration WTApplication reported.
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public ActivityCallbackAdapter getActivityCallback() {
        return activityCallback;
    }

    public void onLoginResult(String result) {
        if (listener != null) {
            listener.onLoginResult(result);
        }
    }

    public void onSwitchAccount(String result) {
        if (listener != null) {
            listener.onSwitchAccount(result);
        }
    }
}
