package com.solrafen.norranex.calendar;

import android.view.View;

import com.solrafen.norranex.calendar.CellViewAdapterItem.EventItem;

import java.util.Calendar;

/**
 * The listeners of the calendar views.
 */
public final class CalendarListeners {

    private CalendarListeners() {
    }

    public interface OnDateSelectListener {
        void onEvent(View view, Calendar selectedDay);
    }

    /**
     * The offset is in months from the month shown when the calendar opened.
     */
    public interface OnMonthChangeListener {
        void onEvent(int offset);
    }

    public interface OnItemClickListener {
        void onEvent(View view, EventItem eventItem);
    }

    /**
     * An event or empty slot was long-pressed to be changed.
     */
    public interface OnItemChangeListener {
        void onEvent(View view, EventItem eventItem);
    }

    public interface OnEditEventListener {
        void onSave(String title, String description, long start, long end);

        void onDelete();

        void onCancel(String title, String description, long start, long end);
    }

    public interface OnActionSelectListener {
        void onEditSelected();

        void onDeleteSelected();
    }
}
