package com.solrafen.norranex.ui.view.advanced.list.view;

/**
 * What the rows of a list show besides their values: nothing, the edit and/or delete buttons,
 * or a checkbox (visible, or over a transparent overlay).
 */
public enum CellViewState {
    NONE,
    EDIT,
    DELETE,
    EDIT_AND_DELETE,
    SELECTION,
    TRANSPARENT_SELECTION
}
