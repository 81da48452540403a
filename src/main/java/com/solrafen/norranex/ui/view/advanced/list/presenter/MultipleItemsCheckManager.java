package com.solrafen.norranex.ui.view.advanced.list.presenter;

/**
 * Any number of items may be checked at once.
 */
public abstract class MultipleItemsCheckManager<T> extends AbstractCheckManager<T> {

    @Override
    protected void setHashChecked(int hashCode) {
        checkedHashes.add(hashCode);
    }
}
