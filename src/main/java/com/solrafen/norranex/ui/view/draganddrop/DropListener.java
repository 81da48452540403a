package com.solrafen.norranex.ui.view.draganddrop;

/**
 * A dragged row was let go: from is its position before the drag, to the position it was dropped
 * on.
 */
public interface DropListener {
    void onDrop(int from, int to);
}
