package com.solrafen.norranex.calendar;

/**
 * A view of the calendar's events (agenda or day view), fed by a CellViewAdapter.
 */
public interface CellView {

    /**
     * The events changed: show them again.
     */
    void notifyDataSetChanged();

    /**
     * Shows the day of this time.
     */
    void setSelectedDay(long timeInMillis);
}
