/*
 * Mirrors an ItemAdapter as a vertical stack of row views. setAdapter moves the observer
 * registration to the new adapter and rebuilds the rows. onChanged drops every row and recreates
 * each one from adapter.getView. notifyItemRemoved removes a single row, which relies on child
 * index matching adapter index.
 */
package com.solrafen.norranex.ui.view.MultilineEntry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows every row of an ItemAdapter one under another (inflated from sub_view_vertical_list), and
 * rebuilds or drops rows when the adapter reports a change.
 */
public class VerticalListSubView extends LinearLayout implements SubViewImpl, ItemAdapter.DataObserver {

    private ItemAdapter adapter;

    public VerticalListSubView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VerticalListSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void setAdapter(ItemAdapter adapter) {
        // Unregistering keeps the old adapter from rebuilding or trimming this view after the
        // swap.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this);
        }
        // Builds the new adapter's rows at once. With a null adapter the view is left empty.
        onChanged();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onChanged() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i));
        }
    }

    @Override
    public void notifyItemRemoved(int index) {
        // An index outside the current rows is ignored.
        if (index >= 0 && index < getChildCount()) {
            removeViewAt(index);
        }
    }
}
