package com.solrafen.norranex.ui.view.chart;

import java.util.regex.Matcher;

/**
 * For bar and line charts: besides X and Y, the <chart.Legend> tag takes the data set's label,
 * quoted as a text literal.
 */
class LineReplacementStrategy extends BaseReplacementStrategy {

    private String legend = "";

    public LineReplacementStrategy setLegend(String legend) {
        this.legend = legend == null ? "" : legend;
        return this;
    }

    @Override
    public String replaceChartTags(String text) {
        String result = super.replaceChartTags(text);
        return replaceAll(result, "(?i)<chart.Legend>", Matcher.quoteReplacement(legend), true);
    }
}
