package com.solrafen.norranex.config.controls;

/**
 * Detail screen of one nearby business.
 */
public class NearbyItemControl extends NorranexButton {

    public NearbyItemControl(String controlId) {
        setControlId(controlId);
    }
}
