package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.norranex.forms.R;

/**
 * Wraps a gallery's sub view so it can be pulled down to refresh (layout gallery_swipe_layout:
 * the refresh indicator under a frame that holds the sub view).
 */
public class SSubViewRefreshDecorator extends SwipeLayout {

    private SAdvancedListSubViewBase subView;

    public SSubViewRefreshDecorator(Context context) {
        super(context);
    }

    public SSubViewRefreshDecorator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSubViewRefreshDecorator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts the sub view in the pulled frame, in place of the one it held.
     */
    public void setSubView(SAdvancedListSubViewBase subView, ViewGroup.LayoutParams layoutParams) {
        ViewGroup container = findViewById(R.id.swipe_subview_container);
        container.removeAllViews();
        if (subView.getParent() != null) {
            ((ViewGroup) subView.getParent()).removeView(subView);
        }
        container.addView(subView, layoutParams);
        this.subView = subView;
    }

    /**
     * The first position the sub view shows, 0 before it is set.
     */
    public int getFirstVisiblePosition() {
        return subView == null ? 0 : subView.getFirstVisiblePosition();
    }
}
