/*
 * Plain stand-in for Facebook Login, whose SDK cannot run here (it needs an app id and its own provider,
 * which this build does not set up): no Facebook account can be chosen, so a login ends as cancelled.
 * Only the members the app calls.
 */
package com.facebook.login;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** No login dialog is shown here, so there is no audience or auth type to ask it for. */
    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    public LoginManager setAuthType(String authType) {
        return this;
    }

    /** No login ever succeeds here, so there is no session to close. */
    public void logOut() {
    }

    /** The callback that hears how the next login ends (it replaces the one registered before). */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Facebook's login screen cannot be shown here, so the login ends as the user backing out of it does. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
