package com.solrafen.norranex.config.controls;

/**
 * A control that shows pages of other controls inside its frame. Its inner controls are found by
 * getControlByControlId.
 */
public class ContainerControl extends NorranexButton {

    public ContainerControl() {
        super();
    }

    public ContainerControl(Control control) {
        super(control);
    }
}
