package com.solrafen.norranex.config.controls;

/**
 * Button that deletes the account of the logged-in user.
 */
public class RemoveAccountButton extends NorranexButton {

    public RemoveAccountButton(Control control) {
        super(control);
    }
}
