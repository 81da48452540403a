package com.solrafen.norranex.calendar;

import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.norranex.calendar.CellViewAdapterItem.NoEventItem;

import com.solrafen.norranex.utils.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The time title of an event as a day shows it: the no-event text for an empty slot, the all-day
 * text for an event that covers the whole day, else its start and end (a time of another day
 * with its date).
 */
public class EventTimeTitleHelper {

    private final String noEvent;
    private final String allDay;
    private final DateFormat timeFormat;
    private final DateFormat dateTimeFormat;

    private EventTimeTitleHelper(Builder builder) {
        this.noEvent = builder.noEvent;
        this.allDay = Utils.getLocalString("allDay", "All day");
        this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        this.dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }

    /**
     * @param day any time of the day the event is shown on
     */
    public String getTitle(EventItem event, long day) {
        if (event instanceof NoEventItem) {
            return noEvent;
        }
        long dayStart = CalendarHelper.setStartOfDay(CalendarHelper.getCalendar(day)).getTimeInMillis();
        long dayEnd = CalendarHelper.setEndOfDay(CalendarHelper.getCalendar(day)).getTimeInMillis();
        long start = event.getStartTimeInMillis();
        long end = event.getEndTimeInMillis();
        if ((start <= dayStart && end >= dayEnd) || (start >= dayStart && CalendarHelper.isAllDay(start, end) && end <= dayEnd)) {
            return allDay;
        }
        return format(start, dayStart, dayEnd) + " - " + format(end, dayStart, dayEnd);
    }

    private String format(long time, long dayStart, long dayEnd) {
        Date date = new Date(time);
        return time >= dayStart && time <= dayEnd ? timeFormat.format(date) : dateTimeFormat.format(date);
    }

    public static class Builder {
        private String noEvent = "";

        public Builder setNoEvent(String noEvent) {
            this.noEvent = noEvent == null ? "" : noEvent;
            return this;
        }

        public EventTimeTitleHelper create() {
            return new EventTimeTitleHelper(this);
        }
    }
}
