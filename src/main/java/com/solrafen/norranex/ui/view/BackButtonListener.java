package com.solrafen.norranex.ui.view;

/**
 * A view that may use the back button itself (e.g. to go back in its own history).
 */
public interface BackButtonListener {

    /**
     * @return true when the view used the press, so the form does not go back
     */
    boolean onBackButtonPressed();
}
