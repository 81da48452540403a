package com.solrafen.norranex.ui.view.chart;

import com.solrafen.norranex.utils.ChartUtils;

import java.util.List;

/**
 * One series a chart draws: its colour, legend label, line and marker style, and its points
 * (ChartDataSet.ChartDataValue).
 */
interface IChartDataSet {

    int getColor();

    String getLabel();

    ChartUtils.ChartLineType getLineType();

    ChartUtils.ChartMarkerType getMarkerType();

    List getValue();
}
