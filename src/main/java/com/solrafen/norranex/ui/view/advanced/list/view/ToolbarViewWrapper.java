package com.solrafen.norranex.ui.view.advanced.list.view;

/**
 * The list toolbar as its list sees it: a mode (0 normal, 1 share, 2 edit, 3 deselect all,
 * 4 select all, 5 no items) and a redraw for the current mode.
 */
public abstract class ToolbarViewWrapper {

    public abstract int getMode();

    public abstract void setMode(int mode);

    public abstract void toolbarUpdate();
}
