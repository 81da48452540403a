package com.solrafen.norranex.ui.view.chart;

import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.formulas.FormulasEngine;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds a value label from the chart's rates expression: the chart view sets the point's values
 * on the replacement strategy, and executeExpression puts them into the expression's chart tags
 * and evaluates it as a text formula.
 */
class ChartReplacer {

    private final String expression;
    private BaseReplacementStrategy replacementStrategy;

    ChartReplacer(String expression) {
        this.expression = expression;
    }

    public BaseReplacementStrategy getReplacementStrategy() {
        return replacementStrategy;
    }

    public void setReplacementStrategy(BaseReplacementStrategy replacementStrategy) {
        this.replacementStrategy = replacementStrategy;
    }

    /**
     * An empty expression gives an empty label.
     */
    public String executeExpression() {
        if (StringUtils.isBlank(expression)) {
            return "";
        }
        String replaced = replacementStrategy.replaceChartTags(expression);
        String result = FormulasEngine.executeExpression(replaced, DataType.TEXT);
        return result == null ? "" : result;
    }
}
