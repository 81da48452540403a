package com.solrafen.norranex.ui.view.calendar;

import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.CalendarButton;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.norranex.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Map;

/**
 * Maps data source rows of a calendar button to events (title, description, start and end in
 * the fields the button names; the row's primary key is the event id), and builds the month
 * filter on the start and end fields.
 */
public class EventItemTransformer {

    private static final String DATETIME = "datetime";

    private final CalendarButton calendarButton;

    public EventItemTransformer(AdvancedControl control) {
        this.calendarButton = (CalendarButton) control;
    }

    /**
     * Events that start at or after the given time.
     */
    public static WhereItem getStartWhereItem(CalendarButton calendar, Calendar from) {
        return dateWhereItem(calendar.getEventStartFieldId(), AdvancedSearchCondition.GREATER_OR_EQUAL, from);
    }

    /**
     * Events that end at or before the given time.
     */
    public static WhereItem getStopWhereItem(CalendarButton calendar, Calendar to) {
        return dateWhereItem(calendar.getEventEndFieldId(), AdvancedSearchCondition.LESS_OR_EQUAL, to);
    }

    private static WhereItem dateWhereItem(String fieldId, AdvancedSearchCondition condition, Calendar time) {
        DataField field = new DataField();
        field.setId(fieldId);
        String value = DateTimeUtils.formatLocalDateTimeToUTC(DATETIME, time.getTime());
        return new WhereItem(field, condition, value, "AND");
    }

    /**
     * The loaded row whose primary key is the event id, or null.
     */
    public static DatasourceItem findItem(EventItem event, DataSourceDataProvider provider) {
        int position = findPosition(event, provider);
        return position < 0 ? null : provider.getItem(position);
    }

    /**
     * The position of that row among the loaded rows, or -1.
     */
    public static int findPosition(EventItem event, DataSourceDataProvider provider) {
        String id = Long.toString(event.getId());
        for (int i = 0; i < provider.getCount(); i++) {
            DatasourceItem item = provider.getItem(i);
            if (item != null && id.equals(item.getPrimaryKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The event of a row. A row without a start is placed at the epoch; one without an end ends
     * when it starts.
     */
    public EventItem transform(DatasourceItem item) {
        Map values = item.getRawValues();
        String title = stringValue(values, calendarButton.getEventTitleFieldId());
        String description = stringValue(values, calendarButton.getEventDescFieldId());
        long start = timeValue(values, calendarButton.getEventStartFieldId(), 0L);
        long end = timeValue(values, calendarButton.getEventEndFieldId(), start);
        EventItem event = new EventItem(title, description, start, end);
        try {
            event.setId(Long.parseLong(item.getPrimaryKey()));
        } catch (NumberFormatException e) {
            event.setId(-1L);
        }
        return event;
    }

    private static String stringValue(Map values, String fieldId) {
        Object value = fieldId == null ? null : values.get(fieldId);
        return value == null ? "" : value.toString();
    }

    private static long timeValue(Map values, String fieldId, long fallback) {
        String text = stringValue(values, fieldId);
        if (text.isEmpty()) {
            return fallback;
        }
        Calendar parsed = DateTimeUtils.parseUTCDateTime(DATETIME, text);
        return parsed == null ? fallback : parsed.getTimeInMillis();
    }
}
