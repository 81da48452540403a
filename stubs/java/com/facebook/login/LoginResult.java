/*
 * Plain stand-in for Facebook Login, whose SDK cannot run here (it needs an app id and its own provider,
 * which this build does not set up): no Facebook account can be chosen, so a login ends as cancelled.
 * Only the members the app calls.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
