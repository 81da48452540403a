package com.solrafen.norranex.formulas;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.Formula;

/**
 * One formula of one control and what it computes. childId names the list item the result is for
 * (SHOW_LIST), else it is null.
 */
public class Calculation {
    private final Control control;
    private final CalculationGoal goal;
    private final Formula formula;
    private final String childId;

    public Calculation(Control control, CalculationGoal goal, Formula formula, String childId) {
        this.control = control;
        this.goal = goal;
        this.formula = formula;
        this.childId = childId;
    }

    public Control getControl() {
        return control;
    }

    public String getControlId() {
        return control.getControlId();
    }

    public CalculationGoal getGoal() {
        return goal;
    }

    public Formula getFormula() {
        return formula;
    }

    public String getChildId() {
        return childId;
    }

    /**
     * Whether the result becomes the control's value, so formulas that use the control depend on
     * this one.
     */
    boolean changesValue() {
        return goal == CalculationGoal.VALUE || goal == CalculationGoal.DEFAULT_VALUE;
    }
}
