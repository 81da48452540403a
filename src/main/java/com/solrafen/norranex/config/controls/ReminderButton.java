package com.solrafen.norranex.config.controls;

/**
 * Button that opens the reminders of the app.
 */
public class ReminderButton extends NorranexButton {

    public ReminderButton(Control control) {
        super(control);
    }
}
