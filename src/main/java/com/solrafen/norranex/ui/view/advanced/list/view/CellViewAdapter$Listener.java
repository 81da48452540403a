package com.solrafen.norranex.ui.view.advanced.list.view;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.ui.view.SView;

/**
 * Callbacks from list cells to their owner; each one carries the adapter position.
 */
public interface CellViewAdapter$Listener {
    void onItemClick(int position);

    void onItemCheck(int position, boolean checked);

    void onItemDelete(int position);

    void onItemEdit(int position);

    /**
     * Carries the cell's form value and the view that was clicked.
     */
    void onSButtonClicked(final int position, final SFormValue value, SView sView);
}
