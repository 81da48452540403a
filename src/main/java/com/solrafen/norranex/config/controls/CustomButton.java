/*
 * Config of a button that copies its base settings from a Control and adds one flag, which other
 * code reads through the AvailableForSubscribers interface.
 */
package com.solrafen.norranex.config.controls;

/**
 * Button that opens a screen of its own pages.
 */
public class CustomButton extends NorranexButton implements AvailableForSubscribers {
    /**
     * Starts false until setAvailableForSubscribersOnly sets it.
     */
    private boolean availableForSubscribersOnly;

    public CustomButton(Control control) {
        super(control);
    }

    @Override
    public boolean isAvailableForSubscribersOnly() {
        return availableForSubscribersOnly;
    }

    public void setAvailableForSubscribersOnly(boolean availableForSubscribersOnly) {
        this.availableForSubscribersOnly = availableForSubscribersOnly;
    }
}
