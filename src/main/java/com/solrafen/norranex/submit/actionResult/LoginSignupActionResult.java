/*
 * Carries the outcome of a login or sign-up action. It overrides neither retry rule, so a failed
 * login is final and does not stop the remaining tasks.
 */
package com.solrafen.norranex.submit.actionResult;

import com.solrafen.norranex.config.UserLoginInfo;

/**
 * Result of a login or sign-up action: the credentials sent and, on success, the logged-in user.
 */
public class LoginSignupActionResult extends ActionResult {
    private String email;
    private String password;
    /**
     * Stays null unless a login succeeded.
     */
    private UserLoginInfo loginInfo;
    /**
     * The cause of a failed attempt, set apart from the inherited success flag.
     */
    private Exception exception;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(UserLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
