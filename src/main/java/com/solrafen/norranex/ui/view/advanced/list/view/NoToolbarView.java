package com.solrafen.norranex.ui.view.advanced.list.view;

/**
 * For lists whose header panel is hidden: keeps the mode so the list logic runs as usual, but
 * has no buttons to update.
 */
public class NoToolbarView extends ToolbarViewWrapper {

    private int mode = 0;

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void toolbarUpdate() {
    }
}
