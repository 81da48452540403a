package com.solrafen.norranex.ui.view.advanced.list.view;

/**
 * What the rows of a list show besides their values: nothing, the edit and/or delete buttons,
 * or a checkbox (over a highlighting overlay, or over a transparent one).
 */
public enum CellViewState {
    NONE(false, false, false, false),
    EDIT(true, false, false, true),
    DELETE(false, true, false, true),
    EDIT_AND_DELETE(true, true, false, true),
    SELECTION(false, false, true, true),
    TRANSPARENT_SELECTION(false, false, true, false);

    private final boolean showEditControl;
    private final boolean showDeleteControl;
    private final boolean showSelectionControl;
    private final boolean showOverlay;

    CellViewState(boolean showEditControl, boolean showDeleteControl, boolean showSelectionControl, boolean showOverlay) {
        this.showEditControl = showEditControl;
        this.showDeleteControl = showDeleteControl;
        this.showSelectionControl = showSelectionControl;
        this.showOverlay = showOverlay;
    }

    public boolean isShowEditControl() {
        return showEditControl;
    }

    public boolean isShowDeleteControl() {
        return showDeleteControl;
    }

    public boolean isShowSelectionControl() {
        return showSelectionControl;
    }

    /**
     * Whether the overlay over the row is highlighted.
     */
    public boolean isShowOverlay() {
        return showOverlay;
    }
}
