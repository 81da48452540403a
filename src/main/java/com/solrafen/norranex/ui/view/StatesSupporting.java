package com.solrafen.norranex.ui.view;

/**
 * A button with two faces, e.g. "add to favourites" (POSITIVE) and "remove from favourites"
 * (NEGATIVE).
 */
public interface StatesSupporting {

    enum ButtonState {
        POSITIVE, NEGATIVE
    }

    ButtonState getButtonState();

    void setButtonState(ButtonState buttonState);
}
