/*
 * Each nested class holds a single listener and forwards doEvent calls to it; setting a listener
 * replaces the previous one and null turns forwarding off. The date event passes the view and the
 * chosen day, the month event only an offset.
 */
package com.solrafen.norranex.calendar;

import android.view.View;

import java.util.Calendar;

/**
 * Events that pass a calendar happening to the one listener set on them; with no listener set
 * they are dropped.
 */
public final class CalendarEvents {

    private CalendarEvents() {
    }

    public static class OnDateSelectEvent {
        private CalendarListeners.OnDateSelectListener listener;

        public void setOnDateSelectListener(CalendarListeners.OnDateSelectListener listener) {
            this.listener = listener;
        }

        public void doEvent(View view, Calendar selectedDay) {
            if (listener != null) {
                listener.onEvent(view, selectedDay);
            }
        }
    }

    public static class OnMonthChangeEvent {
        private CalendarListeners.OnMonthChangeListener listener;

        public void setOnMonthChangeListener(CalendarListeners.OnMonthChangeListener listener) {
            this.listener = listener;
        }

        /**
         * The offset is passed through unchanged to the listener.
         */
        public void doEvent(int offset) {
            if (listener != null) {
                listener.onEvent(offset);
            }
        }
    }
}
