package com.solrafen.norranex.config.controls;

/**
 * List of the records of a data source, each shown by the cell controls.
 */
public class AdvancedListControl extends AdvancedControlBase implements AdvancedList {

    public AdvancedListControl(Control control) {
        super(control);
    }
}
