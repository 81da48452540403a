/*
 * Adds pull-to-refresh to a list by wrapping its sub view in a swipe layout. The wrapper is
 * inflated once in the constructor, and subclasses place their gallery in it through
 * getSubViewWrapper. Opening the swipe disables further swipes, marks the refresh as swipe-driven
 * and reloads. onDataLoaded then closes the wrapper, and onClose re-enables swipes and clears the
 * flag. While the flag is set, showLoading keeps the progress bar hidden.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norranex.forms.R;

public abstract class SAdvancedRefreshableGallery extends SBaseListView implements SwipeLayout.SwipeListener, SwipeLayout.SwipeDenier {

    private SSubViewRefreshDecorator subViewWrapper;
    /**
     * True from the swipe opening until the wrapper closes again after the data has loaded.
     */
    private boolean refreshingFromSwipe = false;

    public SAdvancedRefreshableGallery(Context context) {
        super(context);
        // The root of the gallery swipe layout must be an SSubViewRefreshDecorator; otherwise this
        // cast throws when the view is built.
        subViewWrapper = (SSubViewRefreshDecorator) LayoutInflater.from(context).inflate(R.layout.gallery_swipe_layout, null);
        subViewWrapper.addSwipeListener(this);
        subViewWrapper.addSwipeDenier(this);
    }

    protected SSubViewRefreshDecorator getSubViewWrapper(SAdvancedListSubViewBase advancedGalleryView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same wrapper instance is returned each time, holding the given sub view at full
        // size.
        subViewWrapper.setSubView(advancedGalleryView, layoutParams);
        return subViewWrapper;
    }

    //SwipeDenier implementation {{
    @Override
    public boolean shouldDenySwipe(MotionEvent motionEvent) {
        // A swipe is only allowed while the list shows its first row. For example, a first visible
        // position of 3 denies it.
        return subViewWrapper.getFirstVisiblePosition() > 0;
    }
    // }}

    // SwipeListener implementation {{
    @Override
    public void onStartOpen(SwipeLayout swipeLayout) {
    }

    @Override
    public void onOpen(SwipeLayout swipeLayout) {
        //disable swipes and refresh data
        swipeLayout.setSwipeEnabled(false);
        refreshingFromSwipe = true;
        // Each open starts exactly one reload, because swipes stay disabled until the close
        // callback.
        refresh();
    }

    @Override
    public void onStartClose(SwipeLayout swipeLayout) {
    }

    @Override
    public void onClose(SwipeLayout swipeLayout) {
        swipeLayout.setSwipeEnabled(true);
        refreshingFromSwipe = false;

    }

    @Override
    public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
    }

    @Override
    public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
    }
    // }}

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // Closing the wrapper leads to onClose, which re-enables swipes and ends the swipe-driven
        // refresh.
        subViewWrapper.close();
    }

    @Override
    public void showLoading() {
        // Must run before the base showLoading, so the progress bar setting is already applied
        // when loading is shown.
        setProgressBarVisibility(!refreshingFromSwipe);
        super.showLoading();
    }

}
