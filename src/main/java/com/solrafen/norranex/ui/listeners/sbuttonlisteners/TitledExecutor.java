package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

/**
 * An action offered by name in a list of choices (e.g. take a photo, choose from the library).
 */
public interface TitledExecutor extends Executor {

    String getTitle();
}
