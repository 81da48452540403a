package com.solrafen.norranex.ui.view.advanced.list.presenter;

/**
 * Rows of a list together with their checked state.
 */
public interface CheckableDataProvider {
    int getCount();

    Object getItem(int position);

    boolean isItemChecked(int position);
}
