/*
 * KitEvent with the fixed name "user_resetted_password", built with no arguments.
 */
package com.solrafen.norranex.logger.event;

import com.solrafen.norranex.logger.KitEvent;

public final class UserResettedPasswordEvent extends KitEvent {

    public UserResettedPasswordEvent() {
        super("user_resetted_password");
    }
}
