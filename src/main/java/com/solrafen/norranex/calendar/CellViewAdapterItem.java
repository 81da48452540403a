package com.solrafen.norranex.calendar;

import java.util.Calendar;

/**
 * An entry the calendar's day and agenda views show: an event, or an empty slot.
 */
public abstract class CellViewAdapterItem {

    /**
     * A calendar event. Id -1 marks an event that is not stored yet.
     */
    public static class EventItem extends CellViewAdapterItem {
        private long id = -1L;
        private String title;
        private String description;
        private long startTime;
        private long endTime;

        public EventItem(String title, String description, long startTime, long endTime) {
            this.title = title;
            this.description = description;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Calendar getStartTime() {
            return CalendarHelper.getCalendar(startTime);
        }

        public long getStartTimeInMillis() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public Calendar getEndTime() {
            return CalendarHelper.getCalendar(endTime);
        }

        public long getEndTimeInMillis() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * An empty time slot; tapping it may add an event for that time.
     */
    public static class NoEventItem extends EventItem {
        public NoEventItem(long startTime, long endTime) {
            super("", "", startTime, endTime);
        }
    }
}
