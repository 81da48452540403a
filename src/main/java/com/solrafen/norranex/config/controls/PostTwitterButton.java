package com.solrafen.norranex.config.controls;

/**
 * Button that posts a text to Twitter.
 */
public class PostTwitterButton extends PostToSocialButton {

    public PostTwitterButton(Control control) {
        super(control);
    }
}
