package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.ui.listeners.UserInputListener;

/**
 * A field that reports the user's changes to its value to a UserInputListener.
 */
public interface SCanBeChanged {

    void setUserInputListener(UserInputListener userInputListener);
}
