package com.solrafen.norranex.presentation.workplace.reports;

/**
 * Receives taps on a report row or its menu, together with the row's position.
 */
public interface OnItemReportListener {
    void onItemClicked(Object aReport, int positionReport);
    void onMenuClicked(Object aReport, int positionReport);
}
