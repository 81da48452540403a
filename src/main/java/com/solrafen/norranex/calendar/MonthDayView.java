package com.solrafen.norranex.calendar;

/**
 * A day cell of the month grid.
 */
public interface MonthDayView {
    int getDayNumber();

    void setDayNumber(int dayNumber);

    void setDayAsCurrent(boolean isCurrent);

    void setDayChecked(boolean isChecked);

    void setEventCount(int eventsCount);
}
