package com.solrafen.norranex.ui.view.draganddrop;

/**
 * Told when a row is taken out of the list; DragNDropListView only reorders, so by default
 * nothing happens.
 */
public interface RemoveListener {
    default void onRemove(int which) {
    }
}
