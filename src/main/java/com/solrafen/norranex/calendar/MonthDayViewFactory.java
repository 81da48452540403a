package com.solrafen.norranex.calendar;

import android.content.Context;

/**
 * Creates the day cells of a month page; each cell must be a View.
 */
public interface MonthDayViewFactory {
    MonthDayView create(Context context);
}
