package com.solrafen.norranex.config.controls;

/**
 * Button of a login form that asks the server to reset the password of the e-mail entered.
 */
public class ForgotPasswordButton extends NorranexButton {

    public ForgotPasswordButton(Control control) {
        super(control);
    }
}
