/*
 * Converts a calendar form value from a Date or from text into a Calendar, and prints it back.
 * Parsing and printing both use the value's own format, and null or blank input clears the
 * Calendar.
 */
package com.solrafen.norranex.config.values.mapper;

import com.solrafen.norranex.config.values.SCalendarValue;
import com.solrafen.norranex.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class CalendarValueMapper {

    public static void fromDate(SCalendarValue value, Date date) {
        if (date != null) {
            // Calendar.getInstance uses the default time zone and locale, so only the instant held
            // by the Date carries over.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            value.setCalendar(calendar);
        } else {
            value.setCalendar(null);
        }
    }

    public static void fromString(SCalendarValue value, String str) {
        // Blank means null, empty or whitespace only, so "  " clears the value the same way null
        // does.
        if (StringUtils.isNotBlank(str)) {
            Date date = DateTimeUtils.localStringToDate(
                    str,
                    DateTimeUtils.convertDateTypeToDataFieldType(value.getFormat())
            );
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            value.setCalendar(calendar);

        } else {
            value.setCalendar(null);
        }
    }

    public static String toString(SCalendarValue value) {
        String returnString = "";
        Calendar calendar = value.getCalendar();
        // A value that reports itself empty prints as "" even when a Calendar is still set.
        if (!value.isEmpty() && calendar != null) {
            returnString = DateTimeUtils.convertDateToLocalString(calendar.getTime(), value.getFormat());
        }
        return returnString;
    }
}
