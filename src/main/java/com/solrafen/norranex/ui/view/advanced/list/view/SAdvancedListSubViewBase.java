/*
 * Base RecyclerView for the list and gallery sub views. init() installs the subclass's
 * LinearLayoutManager and a scroll listener that reports the first visible position, its pixel
 * offset and the child count to the ScrollChangedListener. A data observer is moved onto each
 * adapter given to setCellViewAdapter. It shows the empty view while there is no adapter or it has
 * no items, and hides it otherwise.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView sub view; subclasses choose the layout (vertical list, horizontal or grid
 * gallery).
 */
public abstract class SAdvancedListSubViewBase extends RecyclerView implements IAdvancedListSubView {

    /**
     * Optional; while null, adapter changes toggle nothing.
     */
    private View emptyView;
    private ScrollChangedListener scrollChangedListener;

    /**
     * Kept in a field so the same instance can be unregistered from an adapter that is being
     * replaced. Moves and item changes are not handled, since they leave the item count as it was.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public SAdvancedListSubViewBase(Context context) {
        super(context);
    }

    /**
     * Called once from init(). Grid layouts fit here too, since GridLayoutManager extends
     * LinearLayoutManager.
     */
    public abstract LinearLayoutManager createLayoutManager();

    @Override
    public void init() {
        setLayoutManager(createLayoutManager());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no listener set, the position lookup is skipped.
                if (scrollChangedListener == null) {
                    return;
                }
                int first = getFirstVisiblePosition();
                // Child 0 is the first laid-out child, which may be partly scrolled off. Its top
                // minus the top padding is negative by how far it is hidden; for example, padding
                // 8 and child top -32 give offset -40.
                View firstView = getChildAt(0);
                int offset = firstView == null ? 0 : firstView.getTop() - getPaddingTop();
                scrollChangedListener.scrollChanged(first, offset, getChildCount());
            }
        });
    }

    @Override
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        // A missing adapter counts as empty, so the empty view shows before any adapter is set.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }

    @Override
    public void setScrollChangedListener(ScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    @Override
    public Adapter getCellViewAdapter() {
        return getAdapter();
    }

    @Override
    public void setCellViewAdapter(Adapter adapter) {
        // The observer is unregistered first, so passing the same adapter again does not register
        // it twice. The observer stays on at most one adapter.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    @Override
    public void scrollToPosition(int position, int offset) {
        // LinearLayoutManager can place the item at a pixel offset from the start. Any other
        // manager only brings the position into view, and the offset is dropped.
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            // This is the one-argument RecyclerView overload, not a call back into this method.
            scrollToPosition(position);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        // Returns 0 when the layout manager is not linear. findFirstVisibleItemPosition gives
        // RecyclerView.NO_POSITION (-1) when nothing is laid out.
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return 0;
    }
}
