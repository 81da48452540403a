package com.solrafen.norranex.ui.view.advanced.list.presenter;

import java.util.List;

/**
 * Keeps which items of a list are checked.
 */
public interface CheckManager<T> {
    boolean isItemChecked(T item);

    void setItemChecked(T item, boolean checked);

    int getItemCheckedCount();

    void uncheckAllItems();

    /**
     * Replaces the checked set with these items.
     */
    void setCheckedItems(List<T> items);

    /**
     * Checks these items too, keeping those already checked.
     */
    void addCheckedItems(List<T> items);

    /**
     * Replaces the checked set with the items of these hash codes (a stored selection).
     */
    void setCheckedItemsHashes(List<Integer> hashCodes);
}
