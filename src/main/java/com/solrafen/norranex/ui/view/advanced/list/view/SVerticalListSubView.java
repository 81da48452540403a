/*
 * Sub view that lays out its list rows top to bottom in normal order, and reports that it can
 * expand.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * <p/>
 * Defines layout for advanced list views with vertical orientation
 */
class SVerticalListSubView extends SAdvancedListSubViewBase {


    public SVerticalListSubView(Context context) {
        super(context);
    }

    @Override
    public LinearLayoutManager createLayoutManager() {
        // The false flag keeps normal order, with the first item at the top.
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public boolean canExpand() {
        return true;
    }
}
