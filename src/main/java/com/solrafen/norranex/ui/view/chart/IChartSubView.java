package com.solrafen.norranex.ui.view.chart;

import android.view.View;

import com.solrafen.norranex.config.ChartAxis;
import com.solrafen.norranex.config.controls.ChartControl;

import java.util.List;

/**
 * One kind of chart (bar, line, pie) as SChartsView drives it.
 */
interface IChartSubView {
    void createChart(ChartControl chartControl);

    void setChartAxis(ChartAxis xAxis, ChartAxis yAxis);

    void setChartDataSets(List chartDataSets);

    void setChartReplacer(ChartReplacer chartReplacer);

    void setOnChartListener(OnChartListener listener);

    View getChartView();
}
