/*
 * KitEvent with the fixed name "user_created_account_with_email", built with no arguments.
 */
package com.solrafen.norranex.logger.event;

import com.solrafen.norranex.logger.KitEvent;

public final class UserCreatedAccountWithEmailEvent extends KitEvent {

    public UserCreatedAccountWithEmailEvent() {
        super("user_created_account_with_email");
    }
}
