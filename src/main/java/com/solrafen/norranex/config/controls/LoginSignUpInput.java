package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An input that can fill a field of the login or sign-up request ("email", "password", "name",
 * "confirmPassword" ...). loginField is null for an input that fills none.
 */
public abstract class LoginSignUpInput extends FormInput {
    private String loginField;
    /**
     * True for an input of a sign-up form, where password rules apply.
     */
    private boolean signupField;

    protected LoginSignUpInput() {
        super();
    }

    /**
     * Reads "loginField"; an absent or empty one leaves it null.
     */
    protected LoginSignUpInput(NorranexButton button, JsonObject json) {
        super(button);
        JsonElement el = json.get("loginField");
        if (el != null && !el.isJsonNull() && !el.getAsString().isEmpty()) {
            loginField = el.getAsString();
        }
        JsonElement signup = json.get("signupField");
        signupField = signup != null && !signup.isJsonNull() && signup.getAsBoolean();
    }

    public String getLoginField() {
        return loginField;
    }

    public boolean isSignupField() {
        return signupField;
    }
}
