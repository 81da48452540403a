/*
 * On touch-down over a row, a drag is armed by posting startDragRunnable after the long-press
 * timeout. cancelPendingDrag withdraws it if the finger lifts, the gesture is cancelled, or the
 * finger moves beyond the touch slop first. startDrag draws the row into a translucent bitmap on
 * the view's overlay and sets dragging. From then on, both touch methods send events to
 * handleDragEvent, which moves the image and, on lift, reports the drop. startPosition, the
 * touch-down point and the dragged row are shared between these steps.
 */
package com.solrafen.norranex.ui.view.draganddrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows can be reordered: holding a row (long press) lifts a copy of it that follows
 * the finger; letting go reports the old and new positions to the DropListener.
 */
public class DragNDropListView extends ListView {

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragListener dragListener;

    /**
     * The distance in pixels a finger may move before the touch counts as a scroll rather than a
     * hold.
     */
    private final int touchSlop;
    private boolean dragging = false;
    /**
     * Set on touch-down and read again at drop time as the source position.
     */
    private int startPosition = INVALID_POSITION;
    private View draggedView;
    private BitmapDrawable dragImage;
    private int downX;
    private int downY;
    /**
     * The gap from the row's top to the finger, so the image keeps the same grab point while it
     * follows the finger.
     */
    private int dragOffsetY;

    /**
     * One shared instance, so removeCallbacks can withdraw exactly the callback that was posted.
     */
    private final Runnable startDragRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragNDropListView(Context context) {
        this(context, null);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This runs before the switch on every event, so a pending drag is cancelled even when a
        // row goes on to consume the touch.
        cancelPendingDrag(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // INVALID_POSITION, for example below the last row, arms no drag.
                startPosition = pointToPosition(downX, downY);
                if (startPosition != INVALID_POSITION) {
                    postDelayed(startDragRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // The lift is not passed to onTouchEvent, so the drop is handled here.
                    handleDragEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        // Once dragging, returning true takes the gesture from the rows, so later moves arrive in
        // onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging) {
            handleDragEvent(ev);
            return true;
        }
        cancelPendingDrag(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * A lift, a cancel or a move beyond the touch slop before the long-press timeout stops the
     * pending drag. Both touch paths call it, since rows may not take the gesture.
     */
    private void cancelPendingDrag(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_MOVE
                && (Math.abs(ev.getY() - downY) > touchSlop || Math.abs(ev.getX() - downX) > touchSlop)) {
            removeCallbacks(startDragRunnable);
        }
    }

    private void handleDragEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDragImage(y);
                if (dragListener != null) {
                    dragListener.onDrag(x, y, this);
                }
                break;
            case MotionEvent.ACTION_UP:
                int from = startPosition;
                // The target is taken before stopDrag; stopDrag leaves startPosition as it is.
                int to = getDropPosition(x, y);
                stopDrag();
                // Dropping on the starting row reports nothing. This view moves no data itself, so
                // any reordering is up to the listener.
                if (dropListener != null && from != INVALID_POSITION && to != from) {
                    dropListener.onDrop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
    }

    /**
     * The row under the finger; above the first row gives 0, below the last gives the last.
     */
    private int getDropPosition(int x, int y) {
        int position = pointToPosition(x, y);
        if (position != INVALID_POSITION) {
            return position;
        }
        if (getCount() == 0) {
            return INVALID_POSITION;
        }
        // A finger above the list's top gives 0; any other point outside a row gives the last row.
        return y < 0 ? 0 : getCount() - 1;
    }

    private void startDrag() {
        // Child indices count from the first visible row. If the row has scrolled out of view
        // during the hold, no view is found and no drag starts.
        draggedView = getChildAt(startPosition - getFirstVisiblePosition());
        if (draggedView == null || draggedView.getWidth() == 0 || draggedView.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(draggedView.getWidth(), draggedView.getHeight(), Bitmap.Config.ARGB_8888);
        draggedView.draw(new Canvas(bitmap));
        dragImage = new BitmapDrawable(getResources(), bitmap);
        // An alpha of 200 out of 255 lets the list show through the lifted image.
        dragImage.setAlpha(200);
        dragOffsetY = downY - draggedView.getTop();
        dragImage.setBounds(draggedView.getLeft(), draggedView.getTop(), draggedView.getRight(), draggedView.getBottom());
        // The overlay draws above the rows without adding a child, so the list layout is
        // unchanged.
        getOverlay().add(dragImage);
        dragging = true;
        if (getParent() != null) {
            // Stops enclosing scroll containers from taking the gesture in the middle of a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragListener != null) {
            dragListener.onStartDrag(draggedView);
        }
    }

    private void moveDragImage(int y) {
        if (dragImage == null) {
            return;
        }
        // For example, a touch-down at y 130 on a row whose top is 100 gives an offset of 30, so a
        // finger at 250 puts the image top at 220.
        int top = y - dragOffsetY;
        dragImage.setBounds(draggedView.getLeft(), top, draggedView.getRight(), top + draggedView.getHeight());
        invalidate();
    }

    private void stopDrag() {
        // dragging is cleared first, so the touch methods stop routing events here even if a
        // listener call below throws.
        dragging = false;
        if (dragImage != null) {
            getOverlay().remove(dragImage);
            dragImage = null;
        }
        if (draggedView != null) {
            if (dragListener != null) {
                dragListener.onStopDrag(draggedView);
            }
            draggedView = null;
        }
        invalidate();
    }
}
