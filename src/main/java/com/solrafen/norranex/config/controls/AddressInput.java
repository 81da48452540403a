package com.solrafen.norranex.config.controls;

/**
 * Input of a postal address, chosen from the addresses the user saved.
 */
public class AddressInput extends AbstractListInput {

    public AddressInput(Control control) {
        super(control);
    }
}
