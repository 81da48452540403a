package com.solrafen.norranex.config.controls;

/**
 * Divider between the entries of the navigation menu.
 */
public class NavigationDivider extends NorranexButton {

    public NavigationDivider() {
    }
}
