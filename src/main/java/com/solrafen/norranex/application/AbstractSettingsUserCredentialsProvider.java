/*
 * Keeps the signed-in user as Gson JSON under "userInfo" in a private SharedPreferences file named
 * by the subclass, reading the file on each call. Reads give UserLoginInfo.EMPTY_USER when nothing
 * is stored, the JSON cannot be parsed, or it parses to null.
 */
package com.solrafen.norranex.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.UserLoginInfo;

import timber.log.Timber;

/**
 * Stores the user as JSON in a SharedPreferences file named by getUserInfoKey().
 */
public abstract class AbstractSettingsUserCredentialsProvider implements UserCredentialsProvider {

    private static final String USER_INFO = "userInfo";

    private final Context context;

    /**
     * Needs GlobalApplication to hold its context already, since the context is taken here.
     */
    protected AbstractSettingsUserCredentialsProvider() {
        this(GlobalApplication.getInstance().getAppContext());
    }

    protected AbstractSettingsUserCredentialsProvider(Context context) {
        this.context = context;
    }

    /**
     * Subclasses with different keys use different files, and so keep separate users.
     */
    protected abstract String getUserInfoKey();

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(getUserInfoKey(), Context.MODE_PRIVATE);
    }

    @Override
    public UserLoginInfo getUserInfo() {
        String json = getPreferences().getString(USER_INFO, null);
        if (json != null) {
            try {
                UserLoginInfo info = new Gson().fromJson(json, UserLoginInfo.class);
                if (info != null) {
                    return info;
                }
            } catch (JsonParseException e) {
                Timber.e(e, "Stored user info cannot be read");
            }
        }
        return UserLoginInfo.EMPTY_USER;
    }

    @Override
    public void storeUserInfo(UserLoginInfo userInfo) {
        // apply() writes to disk in the background, but later reads through the same preferences
        // see the new value at once.
        getPreferences().edit().putString(USER_INFO, new Gson().toJson(userInfo)).apply();
    }

    @Override
    public void clear() {
        // Removes only the user entry; other entries in the same file stay.
        getPreferences().edit().remove(USER_INFO).apply();
    }
}
