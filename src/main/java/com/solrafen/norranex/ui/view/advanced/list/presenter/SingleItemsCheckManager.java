package com.solrafen.norranex.ui.view.advanced.list.presenter;

/**
 * At most one item is checked: checking one unchecks the one before.
 */
public abstract class SingleItemsCheckManager<T> extends AbstractCheckManager<T> {

    @Override
    protected void setHashChecked(int hashCode) {
        checkedHashes.clear();
        checkedHashes.add(hashCode);
    }
}
