/*
 * Sets only the year, month and day on the value's existing calendar, keeping its time of day. A
 * value without a calendar gets one created from the current moment.
 */
package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.values.SCalendarValue;

import java.util.Calendar;

public class DateTimeSetListener {

    public void onDateSet(SCalendarValue value, int year, int monthOfYear, int dayOfMonth) {
        Calendar date = value.getCalendar();

        value.setDefault(false);

        if (date == null) {
            date = Calendar.getInstance();
            value.setCalendar(date);
        }

        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, monthOfYear);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }
}
