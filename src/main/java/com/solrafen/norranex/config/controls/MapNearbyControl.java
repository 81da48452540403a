package com.solrafen.norranex.config.controls;

/**
 * Map of the businesses near the user.
 */
public class MapNearbyControl extends NorranexButton {

    public MapNearbyControl(String controlId) {
        setControlId(controlId);
    }
}
