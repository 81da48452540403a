/*
 * Computes the value of a server-filtered control. It gathers the variables named in the control's
 * server search option and resolves each one from datasource items, the parent form or other form
 * controls. It substitutes them into the search conditions and stores those on the control's form
 * value. For DS calculated fields it then refreshes the value from the datasource.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DSCalculatedField;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.values.SCalculatedValue;
import com.solrafen.norranex.config.values.SCanBeSearched;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.formulas.Calculation;
import com.solrafen.norranex.interfaces.ServerFilteredControl;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

class ServerFilteredControlCalculationTask extends ValueCalculationTask {
    /**
     * Used in equals and hashCode, so two tasks that are otherwise equal but carry different keys
     * are not treated as duplicates by the scheduler.
     */
    private String key;

    ServerFilteredControlCalculationTask(Calculation calculation,
                                         Map controlNames,
                                         SFormValue formValue,
                                         boolean notRecalculateParent, String key, Integer index) {
        super(calculation, controlNames, formValue, notRecalculateParent, index);
        this.key = key;
    }

    /**
     * Builds a new DSCalculatedFieldTask with caching turned off and refreshes it with the filters
     * stored under the "null" key; any exception is logged and yields null.
     */
    private SValue calculateInDataSource(SCalculatedValue withSCalculatedValue, DSCalculatedField calculatedControl) {
        DSCalculatedFieldTask calculatedFieldTask = new DSCalculatedFieldTask(calculatedControl);
        calculatedFieldTask.setAllowCache(false);
        try {
            return calculatedFieldTask.refresh(withSCalculatedValue.getDsSearchFilters().get("null"));
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Returns null when the control or its variable list is null. Because the prefix test comes
     * first, any name starting with "current" or "parent" goes through the datasource item.
     * Unresolved names are skipped, but a control lookup may still store a null value.
     */
    private HashMap getSearchFilter(ServerFilteredControl control) {
        if (control == null) {
            return null;
        }
        List<String> fieldNames = ServerSearchConditionsHelper.getVariables(control.getServerSearchOption());
        if (fieldNames == null) {
            return null;
        }
        HashMap<String, SValue> filterValues = new HashMap<>();
        for (String fieldName : fieldNames) {
            SValue filterValue = null;
            if (isDsFieldValue(fieldName)) {
                BaseCalculationTask.DSFormulaValue formulaValue = FormulasHelper.
                        getFormulaValueFromItem(fieldName, getFormValue().getDatasourceItem());
                if (formulaValue == null) {
                    continue;
                }
                filterValue = DsValueMapper.toSValue(formulaValue.value);
            } else if (isParentFormValue(fieldName)) {
                filterValue = getParentFieldValue(fieldName, getFormValue());
                if (filterValue == null) {
                    continue;
                }
            } else {
                if (getControlNames().containsKey(fieldName)) {
                    String fieldControlId = (String) getControlNames().get(fieldName);
                    filterValue = getFormValue().getValueByControlId(fieldControlId);
                } else {
                    continue;
                }
            }
            filterValues.put(fieldName, filterValue);
        }
        return filterValues;
    }

    /**
     * A plain prefix test, so "currentX" or "parents" also match, not only dotted paths.
     */
    private boolean isDsFieldValue(String fieldName) {
        return fieldName.startsWith("current") || fieldName.startsWith("parent");
    }

    @Override
    SValue calculateFormula(String value, Control control, String valueControlId) {
        ServerFilteredControl filteredControl = (ServerFilteredControl) control;
        HashMap filter = getSearchFilter(filteredControl);
        Map serverSearchConditionsMap = ServerSearchConditionsHelper.replaceVariables(filteredControl.getServerSearchOption(), filter);
        SValue sValue = getFormValue().getValueByControlId(valueControlId);
        // Filters are stored only on values that can be searched; other values pass through
        // unchanged.
        if (sValue instanceof SCanBeSearched) {
            ((SCanBeSearched) sValue).setDsSearchFilters(serverSearchConditionsMap);
        }
        // For DS calculated fields the datasource result replaces the form value; the cast
        // requires the stored value to be an SCalculatedValue.
        if (control instanceof DSCalculatedField) {
            return calculateInDataSource((SCalculatedValue) sValue, (DSCalculatedField) control);
        }
        return sValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerFilteredControlCalculationTask)) return false;
        if (!super.equals(o)) return false;
        ServerFilteredControlCalculationTask that = (ServerFilteredControlCalculationTask) o;
        return Objects.equals(getKey(), that.getKey());
    }

    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getKey());
    }
}
