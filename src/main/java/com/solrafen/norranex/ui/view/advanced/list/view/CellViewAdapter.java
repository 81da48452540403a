/*
 * Declares two callbacks for list cells: per-item permission checks for editing and deleting, and
 * a listener told of row clicks, checks, deletes, edits and button taps by row position.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.ui.view.SView;

/**
 * Holds the types through which list cells talk to their owner.
 */
public interface CellViewAdapter {

    interface EditPermissions {
        boolean isAllowItemEdit(final DatasourceItem item);

        boolean isAllowItemDelete(final DatasourceItem item);
    }

    interface Listener {
        void onItemClick(int position);

        void onItemCheck(int position, boolean checked);

        void onItemDelete(int position);

        void onItemEdit(int position);

        /**
         * Unlike the other callbacks, this one also passes the row's form value and the view whose
         * button was tapped.
         */
        void onSButtonClicked(final int position, final SFormValue value, SView sView);
    }
}
