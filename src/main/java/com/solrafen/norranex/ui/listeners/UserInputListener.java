package com.solrafen.norranex.ui.listeners;

/**
 * Told each time the user changes a field's value, so the form can recalculate what depends on it.
 */
public interface UserInputListener {

    void onUserInput();
}
