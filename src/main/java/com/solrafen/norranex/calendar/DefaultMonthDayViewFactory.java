/*
 * A factory making a new MonthDayViewImpl, with no attributes and style 0, per call.
 */
package com.solrafen.norranex.calendar;

import android.content.Context;

public class DefaultMonthDayViewFactory implements MonthDayViewFactory {

    @Override
    public MonthDayView create(Context context) {
        return new MonthDayViewImpl(context, null, 0);
    }
}
