/*
 * Stores checked items as the hash codes that subclasses give through getItemHashCode, and lets
 * subclasses decide through setHashChecked whether checking adds to the set or replaces it. Every
 * path that checks an item, bulk ones included, goes through setHashChecked, so in single mode a
 * bulk set keeps only its last item. Two items with equal hash codes count as one checked item.
 */
package com.solrafen.norranex.ui.view.advanced.list.presenter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the checked items as their hash codes, so a selection outlives reloads of the items.
 */
public abstract class AbstractCheckManager<T> implements CheckManager<T> {

    /**
     * LinkedHashSet drops duplicate hashes and keeps check order, so the count is the number of
     * distinct hashes.
     */
    protected final Set<Integer> checkedHashes = new LinkedHashSet<>();

    public abstract int getItemHashCode(T item);

    @Override
    public boolean isItemChecked(T item) {
        return checkedHashes.contains(getItemHashCode(item));
    }

    @Override
    public int getItemCheckedCount() {
        return checkedHashes.size();
    }

    @Override
    public void uncheckAllItems() {
        checkedHashes.clear();
    }

    @Override
    public void setCheckedItems(List<T> items) {
        uncheckAllItems();
        // In single mode, setCheckedItems of items a and b ends with only b checked.
        addCheckedItems(items);
    }

    @Override
    public void addCheckedItems(List<T> items) {
        for (T item : items) {
            setItemChecked(item, true);
        }
    }

    @Override
    public void setCheckedItemsHashes(List<Integer> hashCodes) {
        uncheckAllItems();
        for (Integer hashCode : hashCodes) {
            setHashChecked(hashCode);
        }
    }

    @Override
    public void setItemChecked(T item, boolean checked) {
        int hashCode = getItemHashCode(item);
        if (checked) {
            setHashChecked(hashCode);
        } else {
            // Unchecking bypasses setHashChecked; removing a hash that is not checked does
            // nothing.
            checkedHashes.remove(hashCode);
        }
    }

    protected abstract void setHashChecked(int hashCode);
}
