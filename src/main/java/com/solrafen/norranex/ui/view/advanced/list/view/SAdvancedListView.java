/*
 * Places a vertical list sub view into the root supplied by the base list view, and returns it as
 * the sub view the base class works with.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * <p/>
 * Implements standard AdvancedList view features
 */
public class SAdvancedListView extends SBaseListView {

    /**
     * Null until inflateSubView runs, so getSubView returns null before inflation.
     */
    private SVerticalListSubView subView;


    public SAdvancedListView(Context context) {
        super(context);
    }

    @Override
    protected void inflateSubView(LayoutInflater layoutInflater, ViewGroup root) {
        subView = new SVerticalListSubView(getContext());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The list fills its parent by default. Views whose needAdjustHeight is true get a
        // wrap-content height, so the list is sized to its rows.
        if (needAdjustHeight()) {
            linearLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        root.addView(subView, linearLayoutParams);
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        return subView;
    }
}
