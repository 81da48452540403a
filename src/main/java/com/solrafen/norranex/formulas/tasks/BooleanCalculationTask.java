/*
 * Evaluates ENABLE, SHOW and SHOW_LIST formulas as booleans and returns a checked or unchecked
 * boolean value for the control.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.STwoStateValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.Calculation;
import com.solrafen.norranex.formulas.CalculationGoal;

import java.util.Map;

class BooleanCalculationTask extends BaseCalculationTask {

    BooleanCalculationTask(Calculation calculation, Map controlNames, SFormValue formValue, boolean notRecalculateParent, Integer index) {
        super(calculation, controlNames, formValue, notRecalculateParent, index);
    }

    @Override
    boolean canBeCalculated(CalculationGoal goal) {
        return CalculationGoal.ENABLE.equals(goal) || CalculationGoal.SHOW.equals(goal) || CalculationGoal.SHOW_LIST.equals(goal);
    }

    @Override
    SValue recalculate(String calculatedExpression, Control control, String controlId) {
        // Boolean.valueOf gives true only for "true" in any letter case, so an empty or failed
        // evaluation counts as false.
        String dataResult = recalculate(calculatedExpression, DataType.BOOLEAN);
        Boolean result = Boolean.valueOf(dataResult);

        // Inversion flips the outcome; for example, an inverted formula that evaluates to false
        // makes the control checked.
        boolean isChecked = getCalculation().getFormula().isInverted() != result;

        STwoStateValue resultValue = new SBooleanValue(controlId);
        resultValue.setChecked(isChecked);

        return resultValue;
    }
}
