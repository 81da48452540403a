package com.solrafen.norranex.interfaces;

import com.solrafen.norranex.config.UserLoginInfo;

/**
 * Told when a login, sign-up or user update has succeeded.
 */
public interface LoginListener {

    void onLogin(UserLoginInfo userLoginInfo);
}
