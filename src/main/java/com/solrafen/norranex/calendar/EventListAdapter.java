package com.solrafen.norranex.calendar;

import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;

import java.util.List;

/**
 * The calendar's events, whatever holds them.
 */
public interface EventListAdapter {

    /**
     * The events that cross the period from start to end (inclusive), by start time.
     */
    List<EventItem> getEvents(long start, long end);

    /**
     * How many events cross the month.
     *
     * @param month zero-based, as Calendar.MONTH
     */
    int getMonthEventsCount(int year, int month);

    /**
     * Whether the event is selected.
     */
    boolean isChecked(EventItem eventItem);
}
