/*
 * KitEvent with the fixed name "user_logged_with_email", built with no arguments.
 */
package com.solrafen.norranex.logger.event;

import com.solrafen.norranex.logger.KitEvent;

public final class UserLoggedWithEmailEvent extends KitEvent {

    public UserLoggedWithEmailEvent() {
        super("user_logged_with_email");
    }
}
