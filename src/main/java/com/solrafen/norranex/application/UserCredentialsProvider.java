package com.solrafen.norranex.application;

import com.solrafen.norranex.config.UserLoginInfo;

/**
 * Keeps the signed-in user between runs.
 */
public interface UserCredentialsProvider {

    /**
     * @return the stored user, or UserLoginInfo.EMPTY_USER (id -1) when nobody is signed in
     */
    UserLoginInfo getUserInfo();

    void storeUserInfo(UserLoginInfo userInfo);

    /**
     * Forgets the stored user (log out).
     */
    void clear();
}
