/*
 * Strips radio input values from a form value before submission, descending into the rows of table
 * values at any depth. RadioInputManager.updateGroupsValue is called on each row before that row's
 * radio values are removed.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SRadioInputValue;
import com.solrafen.norranex.config.values.STableValueBase;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.view.RadioInputManager;

import java.util.ArrayList;
import java.util.List;

class PrepareRadioButtonTask extends PrepareTask {
    public PrepareRadioButtonTask(SFormValue formValue) {
        super(formValue);
    }

    private static void removeRadioInputValue(SFormValue formValue) {
        // Matches are collected first and removed after the loop, so the value collection is not
        // changed while it is being iterated.
        List<SValue> toRemove = new ArrayList<>();
        for (SValue v : formValue.getValues()) {
            if (v instanceof SRadioInputValue) {
                toRemove.add(v);
            }
            // Radio values inside a row are removed by the recursive call; the top-level form
            // value itself gets no updateGroupsValue call here.
            if (v instanceof STableValueBase) {
                STableValueBase table = (STableValueBase) v;
                for (SFormValue row : table.getRows()) {
                    RadioInputManager.updateGroupsValue(row);
                    removeRadioInputValue(row);
                }
            }
        }

        for (SValue v : toRemove) {
            formValue.removeValueByControlId(v.getControlId());
        }
    }

    @Override
    public void run() {
        SFormValue formValue = getFormValue();
        removeRadioInputValue(formValue);
    }
}
