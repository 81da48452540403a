package com.solrafen.norranex.ui.view;

/**
 * A view that hands its taps to an SButtonListener, which runs the control's action.
 */
public interface SClickable {

    void setSButtonClickListener(SButtonListener sButtonClickListener);
}
