package com.solrafen.norranex.config.controls;

/**
 * Screen of the items the user marked as favourite.
 */
public class FavoritesControl extends NorranexButton {

    public FavoritesControl(String controlId) {
        setControlId(controlId);
    }
}
