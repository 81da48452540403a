package com.solrafen.norranex.config.controls;

/**
 * Screen to draw on.
 */
public class DrawingButton extends NorranexButton {

    public DrawingButton(String controlId) {
        setControlId(controlId);
    }
}
