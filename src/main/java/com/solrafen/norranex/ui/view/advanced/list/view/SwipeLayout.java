/*
 * Uses ViewDragHelper to drag the last child vertically between the top padding (closed) and the
 * top padding plus the first child's measured height (open), never sideways. Touch reaches the
 * helper only while swiping is enabled and no denier refused the gesture at ACTION_DOWN. Every
 * move, whether from a finger or from settling in computeScroll, passes through dispatchStatus. It
 * derives the status from the surface's top, shows or hides the bottom view, notifies listeners
 * and stores the status, so onLayout can keep an open or half-open surface in place.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose top view (its last child) can be pulled down to uncover the view under it (its
 * first child, hidden while covered), as far as that view is high. Released past half way it
 * opens, else it closes.
 * Listeners hear each step; a denier may refuse a pull before it starts.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Derived from the surface's top by getOpenStatus; MIDDLE is any position strictly between
     * closed and open.
     */
    public enum Status {
        OPEN, CLOSE, MIDDLE
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        /**
         * The top view moved; the offsets are its left and top.
         */
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        /**
         * Called before the layout decides whether to open or close. The velocities come from
         * ViewDragHelper in pixels per second.
         */
        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public interface SwipeDenier {
        /**
         * @return true to refuse the pull that this event would start
         */
        boolean shouldDenySwipe(MotionEvent event);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<SwipeDenier> swipeDeniers = new ArrayList<>();
    private boolean swipeEnabled = true;
    /**
     * Set at each ACTION_DOWN and held for the rest of that gesture, so onTouchEvent also bypasses
     * the helper until the next down.
     */
    private boolean swipeDenied;
    /**
     * The status listeners last heard. It starts at CLOSE, so the first move away from the top
     * fires onStartOpen.
     */
    private Status lastStatus = Status.CLOSE;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        swipeListeners.remove(listener);
    }

    public void addSwipeDenier(SwipeDenier denier) {
        swipeDeniers.add(denier);
    }

    public void removeSwipeDenier(SwipeDenier denier) {
        swipeDeniers.remove(denier);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public View getSurfaceView() {
        // Null with no children. With one child the surface exists but cannot be captured, because
        // getBottomView is then null.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /**
     * The full open distance in pixels. It is 0 before measuring or without a bottom view, and
     * then open() and close() aim at the same top.
     */
    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredHeight();
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null) {
            return Status.CLOSE;
        }
        int top = surface.getTop();
        // The comparisons are exact: a surface one pixel from either end is MIDDLE. Example:
        // padding 0 and bottom height 120 give CLOSE at top 0, MIDDLE at 60 and OPEN at 120.
        if (top == getPaddingTop()) {
            return Status.CLOSE;
        }
        if (top == getPaddingTop() + getDragDistance()) {
            return Status.OPEN;
        }
        return Status.MIDDLE;
    }

    public void open() {
        moveSurfaceTo(getPaddingTop() + getDragDistance());
    }

    public void close() {
        moveSurfaceTo(getPaddingTop());
    }

    private void moveSurfaceTo(int top) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // smoothSlideViewTo returns true while motion remains, and computeScroll carries it on
        // frame by frame. False means the surface is already at the target, so the status is
        // dispatched at once and listeners still hear it.
        if (dragHelper.smoothSlideViewTo(surface, getPaddingLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dispatchStatus(surface.getLeft(), surface.getTop());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Read before super.onLayout, which puts every child back at its laid-out position.
        View surface = getSurfaceView();
        int surfaceTop = surface == null ? 0 : surface.getTop();
        super.onLayout(changed, left, top, right, bottom);
        // A new layout keeps the top view where the user left it.
        if (surface != null && lastStatus != Status.CLOSE) {
            // Moves the surface back by the saved top minus the new top; for example, saved 120
            // and laid out at 0 moves it down 120.
            ViewCompat.offsetTopAndBottom(surface, surfaceTop - surface.getTop());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        // A denier decides for the whole gesture, when it starts.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Reset for each new gesture. The first denier that refuses wins, and the rest are not
            // asked.
            swipeDenied = false;
            for (SwipeDenier denier : swipeDeniers) {
                if (denier.shouldDenySwipe(ev)) {
                    swipeDenied = true;
                    break;
                }
            }
        }
        if (swipeDenied) {
            return false;
        }
        // The helper starts intercepting once a drag past its touch slop has captured the surface.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || swipeDenied) {
            // FrameLayout's default handling applies instead of dragging.
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Consumes every event of the gesture so the helper sees the whole stream.
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs each animation frame while the helper settles after open(), close() or a release.
        // Each step moves the surface and so reaches dispatchStatus through onViewPositionChanged.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void dispatchStatus(int left, int top) {
        // The status comes from the surface's actual position; left and top are only passed on to
        // onUpdate.
        Status status = getOpenStatus();
        // The view under the top one shows only while it is uncovered.
        View bottom = getBottomView();
        if (bottom != null) {
            bottom.setVisibility(status == Status.CLOSE ? INVISIBLE : VISIBLE);
        }
        // Iterating over a copy lets a listener add or remove listeners during the call without a
        // ConcurrentModificationException.
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            listener.onUpdate(this, left, top);
        }
        // onUpdate fires on every move; the other callbacks fire only when the status changes.
        if (status == lastStatus) {
            return;
        }
        // Leaving CLOSE means opening started, and leaving OPEN means closing started. A jump
        // straight between CLOSE and OPEN goes to the else branch and skips the start callback.
        if (status == Status.MIDDLE) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                if (lastStatus == Status.CLOSE) {
                    listener.onStartOpen(this);
                } else {
                    listener.onStartClose(this);
                }
            }
        } else {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                if (status == Status.OPEN) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
        lastStatus = status;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the surface can be captured, and only when there is a bottom view to uncover.
            return child == getSurfaceView() && getBottomView() != null;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range above zero lets the helper count vertical movement past the slop as a drag.
            return getDragDistance();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int min = getPaddingTop();
            // Example: padding 10 and distance 120 turn a requested top of 200 into 130, and a
            // requested top of -5 into 10.
            return Math.max(min, Math.min(top, min + getDragDistance()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the surface pinned at the left padding.
            return getPaddingLeft();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            dispatchStatus(left, top);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            int pulled = releasedChild.getTop() - getPaddingTop();
            // Any downward fling opens and any upward fling closes. With no vertical speed, the
            // half-way mark decides: with distance 120, pulled 61 opens and pulled 60 closes,
            // since 60 > 60 is false.
            if (yvel > 0 || (yvel == 0 && pulled > getDragDistance() / 2)) {
                open();
            } else {
                close();
            }
        }
    }
}
