/*
 * Recalculates the fields listed by a calculate button. A FormPresenterBase parent supplies its
 * own formulas manager. For any other parent, a standalone manager is built over the given
 * controls and form value, enabled, and given this object as its listener. Each value recalculated
 * there is then added to formValue.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import com.solrafen.norranex.config.controls.CalculateButton;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.ControlValueFormulasManager;
import com.solrafen.norranex.formulas.ResultHandler;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;

import java.util.List;

public class CalculateButtonListener implements Executor, ResultHandler.OnValueRecalculatedListener{

    private CalculateButton calculateButton;
    private SView parentView;
    /**
     * Raw list, handed unchanged to the standalone formulas manager.
     */
    private List controls;
    private SFormValue formValue;

    public CalculateButtonListener(CalculateButton calculateButton, final SView parentView, List controls, SFormValue formValue) {
        this.calculateButton = calculateButton;
        this.parentView = parentView;
        this.controls = controls;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        ControlValueFormulasManager controlValueFormulasManager;
        // This object is registered as listener only on the standalone manager; the presenter's
        // manager is used as it is.
        if (parentView instanceof FormPresenterBase){
            controlValueFormulasManager = ((FormPresenterBase)parentView).getFormulasManager();
        } else {
            controlValueFormulasManager = new ControlValueFormulasManager(controls, formValue);
            controlValueFormulasManager.setEnabled(true);
            controlValueFormulasManager.setValueRecalculatedListener(this);
        }
        controlValueFormulasManager.recalculateCalcManual(calculateButton.getCalculatedFieldsId(), null);
    }

    @Override
    public void valueRecalculated(String calculatedFieldsId, SValue value) {
        // With no form value, recalculated values from the standalone manager are dropped.
        if (formValue != null){
            formValue.addControlValue(value);
        }
    }
}
