package com.solrafen.norranex.calendar;

import android.content.Context;
import android.view.View;

/**
 * Creates the weekday name cells of the month grid's first row.
 */
public interface DayNameViewFactory {
    View create(Context context);
}
