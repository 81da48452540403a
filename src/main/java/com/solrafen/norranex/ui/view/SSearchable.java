package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.ui.view.advanced.list.view.SBaseListView;

/**
 * A view that starts searches: its container hands it the listener that runs them.
 */
public interface SSearchable {
    void setSearchListener(SBaseListView.SearchListener searchListener);
}
