/*
 * Wraps an optional BigDecimal whose null state means empty. The same null state is what clear
 * produces and what createEmpty returns, and doubleValue carries that null through instead of
 * inventing a number.
 */
package com.solrafen.norranex.config.values;

import java.math.BigDecimal;

public class SNumericValue extends SValue {

    private static final long serialVersionUID = 1622245540296097136L;

    private BigDecimal value;

    public SNumericValue() {
    }

    public SNumericValue(String controlId) {
        super(controlId);
    }

    public SNumericValue(String controlId, BigDecimal value) {
        super(controlId);
        this.value = value;
    }

    public static SNumericValue createEmpty() {
        // A plain new instance already has a null number, so isEmpty is true without any further
        // call.
        return new SNumericValue();
    }

    @Override
    public void clear() {
        value = null;
    }

    @Override
    public SNumericValue clone(String controlId) {
        SNumericValue value = new SNumericValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SNumericValue value) {
        super.copyTo(value);
        value.value = this.value;
    }

    public BigDecimal decimalValue() {
        return value;
    }

    public Double doubleValue() {
        // Returns a boxed Double so an empty value can stay null; for example, 2.50 gives 2.5.
        // Unboxing this result into a primitive double when it is null throws a
        // NullPointerException.
        return value == null ? null: value.doubleValue();
    }

    @Override
    public boolean isEmpty() {
        return value == null;
    }

    public void setDecimalValue(BigDecimal value) {
        this.value = value;
    }

}
