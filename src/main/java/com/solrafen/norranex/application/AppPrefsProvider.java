/*
 * Creates the AppPrefs for one app key on first request, under the lock, and returns that same
 * instance after that.
 */
package com.solrafen.norranex.application;

import android.content.Context;

import com.solrafen.norranex.preferences.AppPrefs;

/**
 * Gives the preferences of the loaded app, created on first use.
 */
public class AppPrefsProvider {

    private final Context context;
    /**
     * AppLoader passes "appId_branch", e.g. "42_0".
     */
    private final String appKey;
    private AppPrefs appPrefs;

    public AppPrefsProvider(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public synchronized AppPrefs getAppPrefs() {
        if (appPrefs == null) {
            appPrefs = new AppPrefs(context, appKey);
        }
        return appPrefs;
    }
}
