package com.solrafen.norranex.calendar;

import android.content.Context;

import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the day view with the events of one day at a time.
 */
public class DayAdapter implements CellViewAdapter {

    private final Context context;
    private EventListAdapter eventListAdapter;

    public DayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setEventListAdapter(EventListAdapter eventListAdapter) {
        this.eventListAdapter = eventListAdapter;
    }

    @Override
    public EventListAdapter getEventListAdapter() {
        return eventListAdapter;
    }


    /**
     * The events that cross the day of this time, by start time.
     */
    public List<EventItem> getDayEvents(long day) {
        if (eventListAdapter == null) {
            return new ArrayList<>();
        }
        long start = CalendarHelper.setStartOfDay(CalendarHelper.getCalendar(day)).getTimeInMillis();
        long end = CalendarHelper.setEndOfDay(CalendarHelper.getCalendar(day)).getTimeInMillis();
        return eventListAdapter.getEvents(start, end);
    }

    public boolean isChecked(EventItem eventItem) {
        return eventListAdapter != null && eventListAdapter.isChecked(eventItem);
    }
}
