package com.solrafen.norranex.config.parsers;

/**
 * Names of control properties in a form configuration that several parsers read.
 */
public abstract class ControlProperty {

    /**
     * The array of controls of a page, tab or form view.
     */
    public static final String CONTROLS = "controls";
}
