package com.solrafen.norranex.calendar;

/**
 * Feeds a CellView with the events of its EventListAdapter.
 */
public interface CellViewAdapter {

    void setEventListAdapter(EventListAdapter eventListAdapter);

    EventListAdapter getEventListAdapter();
}
