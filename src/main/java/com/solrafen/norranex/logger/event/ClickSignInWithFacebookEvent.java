/*
 * KitEvent with the fixed name "click_sign_in_with_facebook", built with no arguments.
 */
package com.solrafen.norranex.logger.event;

import com.solrafen.norranex.logger.KitEvent;

public final class ClickSignInWithFacebookEvent extends KitEvent {

    public ClickSignInWithFacebookEvent() {
        super("click_sign_in_with_facebook");
    }
}
