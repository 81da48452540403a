/*
 * Applies a date picked in a DatePicker by giving the value a new calendar set to that date and
 * marking it as a non-empty, non-default DATE value.
 */
package com.solrafen.norranex.ui.view;

import android.widget.DatePicker;

import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.values.SCalendarValue;

import java.util.Calendar;

public class DateSetListener {
    public void onDateSet(SCalendarValue value, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        value.setCalendar(createDate(year, monthOfYear, dayOfMonth));
        value.setEmpty(false);
        value.setDefault(false);
        value.setFormat(DataType.DATE);
    }

    public static Calendar createDate(int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current moment, so the time of day is the time of the call. monthOfYear
        // is zero-based, as Calendar.MONTH expects.
        Calendar date = Calendar.getInstance();

        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, monthOfYear);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        return date;
    }
}
