package com.solrafen.norranex.config.controls;

/**
 * An input whose value is a set of items entered on a form of their own (table rows, addresses,
 * cards). That form closes once its items are saved.
 */
public abstract class AbstractItemsSetInput extends FormInput {

    protected AbstractItemsSetInput() {
        super();
    }

    protected AbstractItemsSetInput(Control control) {
        super(control);
    }
}
