/*
 * Base for tasks whose result is a control value. It accepts value, item-list value and
 * default-value goals, lets the subclass compute the value, then writes it back into the form.
 * List values already in the form are updated in place from the text; other values are replaced by
 * the computed one.
 */
package com.solrafen.norranex.formulas.tasks;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DSCalculatedField;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.formulas.Calculation;
import com.solrafen.norranex.formulas.CalculationGoal;
import com.solrafen.norranex.ui.view.DSFieldHelper;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

abstract class ValueCalculationTask extends BaseCalculationTask {

    ValueCalculationTask(Calculation calculation, Map controlNames, SFormValue formValue, boolean notRecalculateParent, Integer index) {
        super(calculation, controlNames, formValue, notRecalculateParent, index);
    }

    abstract SValue calculateFormula(String value, Control control, String valueControlId);

    @Override
    boolean canBeCalculated(CalculationGoal calculationGoal) {
        return CalculationGoal.VALUE.equals(calculationGoal) ||
                CalculationGoal.ITEM_LIST_VALUE.equals(calculationGoal) ||
                CalculationGoal.DEFAULT_VALUE.equals(calculationGoal);
    }

    @Override
    SValue recalculate(String value, Control control, String valueControlId) {
        SValue sValue = calculateFormula(value, control, valueControlId);
        Timber.d("Calculated value " + SValueAdapter.toString(sValue));
        // For list fields callers receive the form's existing list object rather than the newly
        // computed value.
        return updateValueInFormValue(valueControlId, control, sValue);
    }

    /**
     * When the form holds no value for valueControlId, nothing is written and the computed value
     * is returned. Otherwise, empty text marks the existing value as empty.
     */
    private SValue updateValueInFormValue(String valueControlId, Control control, SValue preCalculatedValue) {

        SValue formFieldValue = getFormValue().getValueByControlId(valueControlId);

        if (formFieldValue != null) {
            String textValue = SValueAdapter.toString(preCalculatedValue);
            boolean isEmpty = StringUtils.isEmpty(textValue);
            formFieldValue.setEmpty(isEmpty);
            Config appConfig = GlobalApplication.getInstance().getAppConfig();
            Control formFieldControl = appConfig.getControlById(formFieldValue.getControlId());

            if (formFieldValue instanceof SListValue) {
                if (!isEmpty) {
                    // The list data is replaced only when the calculating control is a multiple
                    // choice list; otherwise the list is left as it was.
                    if (control instanceof MultipleChoiceList) {
                        MultipleChoiceList multipleChoiceList = (MultipleChoiceList) control;
                        Set<String> list;
                        // Multiple selection splits on commas, trims each part, drops blanks and
                        // removes repeats while keeping order, so "a, b,,a" becomes [a, b]. Single
                        // selection keeps the whole text as one item.
                        if (MultipleChoiceList.SelectionType.MULTIPLE.equals(multipleChoiceList.getSelectionType())) {
                            list = Sets.newLinkedHashSet(Splitter.on(',').trimResults().omitEmptyStrings().split(textValue));
                        } else {
                            list = Sets.newLinkedHashSet();
                            list.add(textValue);
                        }
                        ((SListValue) formFieldValue).setData(list);
                    }
                }
                preCalculatedValue = formFieldValue;
            } else {
                if (formFieldControl instanceof DSCalculatedField) {
                    DSCalculatedField dsCalculatedField = (DSCalculatedField) formFieldControl;
                    String dsFieldType = DSFieldHelper.getDsFieldType(dsCalculatedField);
                    if (dsFieldType.equals("datasourceitem")) {

                    }
                }
                // For non-list fields the computed value, not the existing one, is added to the
                // form.
                getFormValue().addControlValue(preCalculatedValue);
            }
        }
        return preCalculatedValue;
    }
}
