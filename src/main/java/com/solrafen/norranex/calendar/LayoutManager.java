package com.solrafen.norranex.calendar;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places the children of a CalendarView: setup adds them, onMeasure and onLayout size and place
 * them.
 */
public abstract class LayoutManager {

    public LayoutManager() {
    }

    abstract void setup(CalendarView calendarView);

    /**
     * Takes the size the specs give; a subclass measures the children first.
     */
    void onMeasure(CalendarView calendarView, int widthMeasureSpec, int heightMeasureSpec) {
        calendarView.setMeasuredSize(View.MeasureSpec.getSize(widthMeasureSpec),
                View.MeasureSpec.getSize(heightMeasureSpec));
    }

    abstract void onLayout(CalendarView calendarView, boolean changed, int left, int top, int right, int bottom);

    protected abstract ViewGroup.LayoutParams generateDefaultLayoutParams();

    public abstract ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs);

    protected abstract ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p);
}
