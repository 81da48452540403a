/*
 * Callbacks from a chart view: one reports a touched data item, the other hands over the legend
 * items built from the data sets.
 */
package com.solrafen.norranex.ui.view.chart;

import com.solrafen.norranex.config.database.DatasourceItem;

import java.util.List;

interface OnChartListener {
    void onValueTouched(DatasourceItem datasourceItem);
    void onStartLegendDraw(List<SChartLegendView.LegendItem> itemList);
}
