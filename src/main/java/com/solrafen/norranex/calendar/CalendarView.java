/*
 * A ViewGroup that hands measuring, layout and LayoutParams creation to its LayoutManager.
 * setLayoutManager removes all children, lets the new manager add its cells through setup, and
 * asks for a new layout. With no manager set, measuring and LayoutParams fall back to the
 * ViewGroup defaults and layout places nothing. setMeasuredSize exposes the protected
 * setMeasuredDimension so the manager can report the size it computed.
 */
package com.solrafen.norranex.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A page of the calendar (one month); its LayoutManager builds, measures and places the cells.
 */
public class CalendarView extends ViewGroup {

    private LayoutManager layoutManager;

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Drops the cells of the previous manager and lets the new one add its own.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        removeAllViews();
        if (layoutManager != null) {
            layoutManager.setup(this);
        }
        requestLayout();
    }

    /**
     * The manager's onMeasure has to call this, because a View's onMeasure must set its measured
     * size.
     */
    void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutManager == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        layoutManager.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager != null) {
            layoutManager.onLayout(this, changed, l, t, r, b);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // A manager may return null here, in which case the ViewGroup default is used.
        LayoutParams params = layoutManager != null ? layoutManager.generateDefaultLayoutParams() : null;
        return params != null ? params : super.generateDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams params = layoutManager != null ? layoutManager.generateLayoutParams(attrs) : null;
        return params != null ? params : super.generateLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        LayoutParams params = layoutManager != null ? layoutManager.generateLayoutParams(p) : null;
        return params != null ? params : super.generateLayoutParams(p);
    }
}
