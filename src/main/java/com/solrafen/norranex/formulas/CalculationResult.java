/*
 * Pairs a calculation with the value it produced, so the manager can hand each value to the result
 * handler along with that calculation.
 */
package com.solrafen.norranex.formulas;

import com.solrafen.norranex.config.values.SValue;

/**
 * The value a calculation gave; null when it failed.
 */
public class CalculationResult {
    private final Calculation calculation;
    /**
     * May be null.
     */
    private final SValue result;

    public CalculationResult(Calculation calculation, SValue result) {
        this.calculation = calculation;
        this.result = result;
    }

    public Calculation getCalculation() {
        return calculation;
    }

    public SValue getResult() {
        return result;
    }
}
