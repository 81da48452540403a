package com.solrafen.norranex.ui.view;

/**
 * Runs the action of a tapped button view (or of a view that acts as a button).
 */
public interface SButtonListener {

    /**
     * @return true when the tap was handled
     */
    boolean onSButtonClick(SView sView);
}
