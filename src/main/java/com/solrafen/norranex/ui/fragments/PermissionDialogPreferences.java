/*
 * Keeps two permission flags in the private "pref_permission" SharedPreferences: whether the app
 * is on its first run, which is true until set otherwise, and whether the contacts permission
 * dialog has been shown, which is false by default. Each call reopens the preferences, and the
 * setters write with apply, which saves asynchronously.
 */
package com.solrafen.norranex.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.norranex.common.GlobalApplication;

public class PermissionDialogPreferences {

    public static SharedPreferences getSharedPreferences() {
        return GlobalApplication.getInstance().getAppContext().getSharedPreferences("pref_permission", Context.MODE_PRIVATE);
    }

    public boolean isFirstAppRun() {
        return getSharedPreferences().getBoolean("firstAppRun", true);
    }

    public void setFirstAppRun(boolean firstAppRun) {
        getSharedPreferences().edit().putBoolean("firstAppRun", firstAppRun).apply();
    }

    public boolean getPermissonContactsDialogShown() {
        return getSharedPreferences().getBoolean("permission_contacts", false);
    }

    public void setPermissonContactsDialogShown(boolean isShown) {
        getSharedPreferences().edit().putBoolean("permission_contacts", isShown).apply();
    }
}
