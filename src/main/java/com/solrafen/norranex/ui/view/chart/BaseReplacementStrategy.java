/*
 * Holds one chart point's X and Y values as text and puts them in place of the case-insensitive
 * tags <chart.X> and <chart.Y> wherever they appear in a string. The setters return this, so both
 * can be chained before replaceChartTags is called. A tag whose value was never set is replaced
 * with empty text.
 */
package com.solrafen.norranex.ui.view.chart;

import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.formulas.FormulasEngine;

import java.util.regex.Matcher;

abstract class BaseReplacementStrategy {

    private String valueX = "";
    private String valueY = "";

    public BaseReplacementStrategy() {
    }

    protected String replaceAll(String text, String regex, String replaceBy, boolean inQuotes) {
        if (inQuotes) {
            // With inQuotes the value is wrapped in double quotes. The whole string is still read
            // as a regex replacement, so callers must escape any $ or backslash in it.
            return text.replaceAll(regex, "\"" + replaceBy + "\"");
        }
        return text.replaceAll(regex, replaceBy);
    }

    public String replaceChartTags(String text) {
        // quoteReplacement makes a $ or backslash in the value appear literally instead of being
        // read as a group reference.
        String result = replaceAll(text, "(?i)<chart.X>", Matcher.quoteReplacement(valueX), false);
        result = replaceAll(result, "(?i)<chart.Y>", Matcher.quoteReplacement(valueY), false);
        return result;
    }

    public BaseReplacementStrategy setValueX(DataType dataType, DsValue valueX) {
        this.valueX = FormulasEngine.valueToString(dataType, valueX);
        return this;
    }

    public BaseReplacementStrategy setValueY(DataType dataType, DsValue valueY) {
        this.valueY = FormulasEngine.valueToString(dataType, valueY);
        return this;
    }

}
