package com.solrafen.norranex.ui.view.chart;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * For pie charts: besides X and Y, the <chart.Percent> tag takes the slice's share of the whole
 * as a percentage with up to two decimals (a share of 0.25 gives 25).
 */
class PieReplacementStrategy extends BaseReplacementStrategy {

    private String percent = "";

    public PieReplacementStrategy setPercent(float share) {
        this.percent = new BigDecimal(Float.toString(share)).multiply(BigDecimal.valueOf(100))
                .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return this;
    }

    @Override
    public String replaceChartTags(String text) {
        String result = super.replaceChartTags(text);
        return replaceAll(result, "(?i)<chart.Percent>", percent, false);
    }
}
