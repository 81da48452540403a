/*
 * Each request walks every row the provider has loaded, converts it to an event with
 * EventItemTransformer, keeps the events that overlap the window, and sorts them by start. Month
 * counts reuse getEvents for a window from the month's first day to the end of its last day. The
 * checked state is found by matching the event id to a row's primary key.
 */
package com.solrafen.norranex.ui.view.calendar;

import com.solrafen.norranex.calendar.CalendarHelper;
import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.norranex.calendar.EventListAdapter;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceDataProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The events of the rows a calendar's data provider has loaded.
 */
public class DataSourceEventListAdapter implements EventListAdapter {

    private final DataSourceDataProvider dataProvider;
    private final EventItemTransformer transformer;

    public DataSourceEventListAdapter(DataSourceDataProvider dataProvider, EventItemTransformer transformer) {
        this.dataProvider = dataProvider;
        this.transformer = transformer;
    }

    @Override
    public List<EventItem> getEvents(long start, long end) {
        List<EventItem> events = new ArrayList<>();
        // Only rows already loaded into the provider are considered, and every row is transformed
        // again on each call.
        for (int i = 0; i < dataProvider.getCount(); i++) {
            DatasourceItem item = dataProvider.getItem(i);
            // Null rows are skipped rather than passed to the transformer.
            if (item == null) {
                continue;
            }
            EventItem event = transformer.transform(item);
            // The overlap test is inclusive at both ends: an event from 10:00 to 11:00 is included
            // in a window that starts at 11:00.
            if (event.getStartTimeInMillis() <= end && event.getEndTimeInMillis() >= start) {
                events.add(event);
            }
        }
        Collections.sort(events, new Comparator<EventItem>() {
            @Override
            public int compare(EventItem a, EventItem b) {
                // Collections.sort is stable, so events with the same start keep the provider's
                // row order.
                return Long.compare(a.getStartTimeInMillis(), b.getStartTimeInMillis());
            }
        });
        return events;
    }

    @Override
    public int getMonthEventsCount(int year, int month) {
        Calendar monthStart = CalendarHelper.getCalendar(year, month, 1);
        // Any event overlapping part of the month is counted, so an event spanning two months
        // counts in both.
        Calendar monthEnd = CalendarHelper.setEndOfDay(
                CalendarHelper.getCalendar(year, month, CalendarHelper.getMonthLength(year, month)));
        return getEvents(monthStart.getTimeInMillis(), monthEnd.getTimeInMillis()).size();
    }

    @Override
    public boolean isChecked(EventItem eventItem) {
        int position = EventItemTransformer.findPosition(eventItem, dataProvider);
        // An event with no matching loaded row reads as unchecked.
        return position >= 0 && dataProvider.isItemChecked(position);
    }
}
