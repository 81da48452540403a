package com.solrafen.norranex.config.controls;

/**
 * Screen listing the reviews of a business.
 */
public class ReviewListControl extends NorranexButton {

    public ReviewListControl() {
    }
}
