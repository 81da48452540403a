package com.solrafen.norranex.config.controls;

/**
 * Button that posts a text to Facebook.
 */
public class PostFacebookButton extends PostToSocialButton {

    public PostFacebookButton(Control control) {
        super(control);
    }
}
