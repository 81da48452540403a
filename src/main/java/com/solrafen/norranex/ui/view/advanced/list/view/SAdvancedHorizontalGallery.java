/*
 * Supplies the sideways gallery's sub view: a RecyclerView laid out as one horizontal row in which
 * each fling settles on a single cell. inflateSubView creates it and adds it to the parent through
 * getSubViewWrapper. getSubView hands the same instance back.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Gallery mode 2: one record at a time, swiped sideways, pulled down to refresh.
 */
public class SAdvancedHorizontalGallery extends SAdvancedRefreshableGallery {

    /**
     * Set only by inflateSubView, so getSubView returns null before the sub view is inflated.
     */
    private HorizontalSubView subView;

    public SAdvancedHorizontalGallery(Context context) {
        super(context);
    }

    @Override
    protected void inflateSubView(LayoutInflater inflater, ViewGroup parent) {
        subView = new HorizontalSubView(getContext());
        parent.addView(getSubViewWrapper(subView));
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        return subView;
    }

    /**
     * A horizontal row that stops on whole cells.
     */
    static class HorizontalSubView extends SAdvancedListSubViewBase {

        HorizontalSubView(Context context) {
            super(context);
        }

        @Override
        public void init() {
            super.init();
            // Runs after super.init() has set the horizontal layout manager. PagerSnapHelper then
            // stops each scroll or fling with one cell centred, never between cells.
            new PagerSnapHelper().attachToRecyclerView(this);
        }

        @Override
        public LinearLayoutManager createLayoutManager() {
            return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public boolean canExpand() {
            return false;
        }
    }
}
