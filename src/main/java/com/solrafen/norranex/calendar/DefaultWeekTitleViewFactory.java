/*
 * A factory making a new DayNameViewImpl for each weekday cell it is asked for.
 */
package com.solrafen.norranex.calendar;

import android.content.Context;
import android.view.View;

public class DefaultWeekTitleViewFactory implements DayNameViewFactory {

    @Override
    public View create(Context context) {
        return new DayNameViewImpl(context);
    }
}
