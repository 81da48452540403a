/*
 * Puts the same GridSubView as the grid gallery in a horizontal split beside a frame for the
 * detail form; getDetailView attaches into that frame, and both halves share the width equally.
 * getSubView returns the grid so the base class drives it as in grid mode.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Gallery mode 1: the grid beside the detail form of the record chosen in it.
 */
public class SAdvancedGallerySplitScreen extends SAdvancedRefreshableGallery {

    private SAdvancedGalleryGrid.GridSubView subView;

    public SAdvancedGallerySplitScreen(Context context) {
        super(context);
    }

    @Override
    protected void inflateSubView(LayoutInflater inflater, ViewGroup parent) {
        subView = new SAdvancedGalleryGrid.GridSubView(getContext(), getAdvancedControl().getCellViewWidth());

        LinearLayout split = new LinearLayout(getContext());
        split.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 on both children splits the width evenly between grid and
        // detail.
        split.addView(getSubViewWrapper(subView), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        FrameLayout detailContainer = new FrameLayout(getContext());
        split.addView(detailContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // The detail view is attached before the split is added to the parent, so it is in place
        // when the gallery first lays out.
        getDetailView().attach(detailContainer);

        parent.addView(split, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        return subView;
    }
}
