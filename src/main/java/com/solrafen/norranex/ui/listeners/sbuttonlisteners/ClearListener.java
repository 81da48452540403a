package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import com.solrafen.norranex.ui.view.SCanBeCleared;
import com.solrafen.norranex.utils.Utils;

/**
 * The "Clear" choice of a field's actions: wipes the field's value.
 */
public class ClearListener implements TitledExecutor {

    private final SCanBeCleared view;

    public ClearListener(SCanBeCleared view) {
        this.view = view;
    }

    @Override
    public void execute() {
        view.clear();
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("clearButton", "Clear");
    }
}
