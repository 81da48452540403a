package com.solrafen.norranex.config.controls;

/**
 * How a control is presented on its page.
 */
public enum ControlType {
    /** A button showing its image. */
    BUTTON_IMAGE,
    /** A button showing its label. */
    BUTTON_TEXT,
    /** A control that opens on its own screen. */
    FULL_SCREEN,
    /** A control drawn inside the frame of its page. */
    FRAME,
    /** A control that is never shown. */
    INVISIBLE
}
