/*
 * Decides, item by item, whether the current user may edit or delete. A general update or delete
 * permission allows the action on every item. Without it, the action is allowed only when owner
 * changes are enabled and the item's user id equals this user's id.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import com.solrafen.norranex.config.database.DatasourceItem;

public class ListEditPermissions implements CellViewAdapter.EditPermissions {

    private final boolean isAllowChangeToOwner;
    private final boolean isUserHasUpdatePermission;
    private final boolean isUserHasDeletePermission;
    private int userId;

    public ListEditPermissions(boolean isUserHasUpdatePermission, boolean isUserHasDeletePermission,
                               boolean isAllowChangeToOwner, int userId) {
        this.isUserHasUpdatePermission = isUserHasUpdatePermission;
        this.isUserHasDeletePermission = isUserHasDeletePermission;
        this.isAllowChangeToOwner = isAllowChangeToOwner;
        this.userId = userId;
    }

    private String getUserId() {
        return String.valueOf(userId);
    }

    protected boolean isAllowChangeToOwner(String norranexUserId) {
        // The int id is turned into a decimal string and compared exactly. For example, 42 matches
        // "42" but not "042" or " 42", and a null item id never matches.
        return isAllowChangeToOwner && getUserId().equals(norranexUserId);
    }

    @Override
    public boolean isAllowItemDelete(DatasourceItem item) {
        // A null item is refused before any permission is checked, so callers get false rather
        // than an exception.
        return item != null && (isUserHasDeletePermission || isAllowChangeToOwner(item.getNorranexUserId()));
    }

    @Override
    public boolean isAllowItemEdit(DatasourceItem item) {
        return item != null && (isUserHasUpdatePermission || isAllowChangeToOwner(item.getNorranexUserId()));
    }
}
