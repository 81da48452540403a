package com.solrafen.norranex.config.controls;

import com.google.gson.JsonObject;

/**
 * The sign-up form; the default one is opened when the user asks to sign up.
 */
public class SignUpControl extends LoginControl {

    public SignUpControl() {
        super();
    }

    public SignUpControl(NorranexButton button, JsonObject json) {
        super(button, json);
    }
}
