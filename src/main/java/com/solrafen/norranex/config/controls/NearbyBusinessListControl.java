package com.solrafen.norranex.config.controls;

/**
 * List of the businesses of a nearby category.
 */
public class NearbyBusinessListControl extends NorranexButton {

    public NearbyBusinessListControl(String controlId) {
        setControlId(controlId);
    }
}
