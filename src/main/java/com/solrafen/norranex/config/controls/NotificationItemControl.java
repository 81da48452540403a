package com.solrafen.norranex.config.controls;

/**
 * Detail screen of one notification.
 */
public class NotificationItemControl extends NorranexButton {

    public NotificationItemControl(String controlId) {
        setControlId(controlId);
    }
}
