/*
 * KitEvent with the fixed name "click_sign_up_with_email", built with no arguments.
 */
package com.solrafen.norranex.logger.event;

import com.solrafen.norranex.logger.KitEvent;

public final class ClickSignUpWithEmailEvent extends KitEvent {

    public ClickSignUpWithEmailEvent() {
        super("click_sign_up_with_email");
    }
}
