package com.solrafen.norranex.ui.view.advanced.list.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The scrolling part of an advanced list or gallery, as SBaseListView drives it.
 */
public interface IAdvancedListSubView {

    /**
     * Told of every scroll: the first visible position, how far its top is from the view's top,
     * and how many rows are on screen.
     */
    interface ScrollChangedListener {
        void scrollChanged(int firstVisiblePos, int scrollCoordinateInFirstView, int countChildrens);
    }

    void init();

    /**
     * Shown instead of the list while the adapter has no rows.
     */
    void setEmptyView(View emptyView);

    void setScrollChangedListener(ScrollChangedListener listener);

    RecyclerView.Adapter getCellViewAdapter();

    void setCellViewAdapter(RecyclerView.Adapter adapter);

    /**
     * Whether the list may grow with its rows when placed in a frame.
     */
    boolean canExpand();

    void scrollToPosition(int position, int offset);

    int getFirstVisiblePosition();

    void setClickable(boolean clickable);
}
