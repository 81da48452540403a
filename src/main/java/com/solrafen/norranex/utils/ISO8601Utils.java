package com.solrafen.norranex.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads ISO 8601 date-times ("2024-03-05", "2024-03-05T10:15:30Z", "2024-03-05T10:15:30.120+02:00").
 */
public final class ISO8601Utils {

    private ISO8601Utils() {
    }

    /**
     * The instant as a calendar of the device time zone. A time without an offset is read as UTC.
     *
     * @throws ParseException when the text is not an ISO 8601 date-time (also for null)
     */
    public static Calendar parse(String date) throws ParseException {
        Date parsed = com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }
}
