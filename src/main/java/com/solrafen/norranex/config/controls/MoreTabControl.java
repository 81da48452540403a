package com.solrafen.norranex.config.controls;

/**
 * Screen listing the tabs that do not fit in the tab bar.
 */
public class MoreTabControl extends NorranexButton {

    public MoreTabControl(String controlId) {
        setControlId(controlId);
    }
}
