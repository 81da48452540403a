package com.solrafen.norranex.logger;

/**
 * A user logged in (or signed up and was logged in).
 */
public class LoginEvent extends KitEvent {

    public LoginEvent() {
        super("login");
    }
}
