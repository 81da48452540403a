package com.solrafen.norranex.config.controls;

/**
 * Screen listing the notifications sent to the user.
 */
public class NotificationsControl extends NorranexButton {

    public NotificationsControl(String controlId) {
        setControlId(controlId);
    }
}
