/*
 * Holds, for a button built from a generic control, the id of the control it leads to; the id
 * stays null until set.
 */
package com.solrafen.norranex.config.controls;

/**
 * Button that moves to the control referControlId.
 */
public class NavigationButton extends NorranexButton {
    private String referControlId;

    public NavigationButton(Control control) {
        super(control);
    }

    public String getReferControlId() {
        return referControlId;
    }

    public void setReferControlId(String referControlId) {
        this.referControlId = referControlId;
    }
}
