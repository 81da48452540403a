package com.solrafen.norranex.ui.view.advanced.list.view;

import com.solrafen.norranex.config.database.DatasourceItem;

/**
 * Per-item checks deciding whether a row may be edited or deleted.
 */
public interface CellViewAdapter$EditPermissions {
    boolean isAllowItemEdit(final DatasourceItem item);

    boolean isAllowItemDelete(final DatasourceItem item);
}
