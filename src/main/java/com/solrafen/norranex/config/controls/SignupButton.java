package com.solrafen.norranex.config.controls;

/**
 * Button that opens the sign-up form of the app.
 */
public class SignupButton extends NorranexButton {

    public SignupButton(Control control) {
        super(control);
    }
}
