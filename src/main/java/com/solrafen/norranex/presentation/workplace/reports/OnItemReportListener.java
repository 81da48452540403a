/*
 * Callback for a tap on a report item or its menu, with position.
 */
package com.solrafen.norranex.presentation.workplace.reports;

public interface OnItemReportListener<T> {
    void onItemClicked(T report, int position);
    void onMenuClicked(T report, int position);
}
