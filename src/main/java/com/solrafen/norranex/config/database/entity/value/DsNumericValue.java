/*
 * Numeric value tagged "numeric". It is held as a BigDecimal, so decimal digits are kept without
 * binary rounding.
 */
package com.solrafen.norranex.config.database.entity.value;

import java.math.BigDecimal;

public class DsNumericValue extends DsValueBase {
    private final BigDecimal value;

    public DsNumericValue(BigDecimal value) {
        super("numeric");
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }
}
