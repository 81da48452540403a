/*
 * Evaluates one form calculation as a Runnable. run checks the goal with the subclass's
 * canBeCalculated, then the subclass's recalculate turns the formula into a result value, and the
 * callback receives it with the session id and index. The shared recalculate(formula, dataType)
 * first replaces each variable matched by the engine's pattern. The value comes from a form
 * control, the parent form or the form's datasource item. It then expands SUM(<table.column>),
 * TOTAL and PRIMARYKEY and hands the text to FormulasEngine. Task identity comes from control id,
 * goal, child id and session id.
 */
package com.solrafen.norranex.formulas.tasks;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.controls.TableSelectionControl;
import com.solrafen.norranex.config.controls.TableSelectionDataMapping;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.values.SCalculatedFieldValue;
import com.solrafen.norranex.config.values.SCalculatedValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SListValue;
import com.solrafen.norranex.config.values.STableValueBase;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.formulas.Calculation;
import com.solrafen.norranex.formulas.CalculationGoal;
import com.solrafen.norranex.formulas.FormulasEngine;
import com.solrafen.norranex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;

import timber.log.Timber;

// Describes all the logic that is necessary for calculation
public abstract class BaseCalculationTask implements Runnable {
    /**
     * The calculation being run; its control, control id, goal, formula and child id drive run,
     * equals and hashCode.
     */
    protected Calculation calculation;
    private SFormValue formValue;
    private CalculationCallback callback;
    /**
     * Maps a control name as written in formulas to its control id string; both variable lookup
     * and SUM resolve names through it.
     */
    private Map controlNames;
    /**
     * Set through setSessionId after construction; it is passed back with every result and takes
     * part in equality, so tasks with different session ids never compare equal.
     */
    private String sessionId;
    /**
     * When true, parentfield references are not read from the parent form and fall through to the
     * datasource item lookup instead.
     */
    private boolean notRecalculateParent;
    /**
     * Handed back unchanged to the callback together with the result.
     */
    private final Integer index;

    BaseCalculationTask(Calculation calculation, Map controlNames, SFormValue formValue, boolean notRecalculateParent, Integer index) {
        this.calculation = calculation;
        this.controlNames = controlNames;
        this.formValue = formValue;
        this.notRecalculateParent = notRecalculateParent;
        this.index = index;
    }

    /**
     * Expands the built-in tokens after variable substitution and evaluates the text. SUM calls
     * are found by splitting on "SUM(" and cutting each piece at its first ")". For example,
     * "SUM(<Items.Price>)*2" yields the call "SUM(<Items.Price>)" and the sum argument
     * "Items.Price". A piece with no ")" is left as written. If any sum is null, the whole
     * expression yields an empty string without being evaluated.
     */
    private String executeExpression(String formula, DataType dataType) {
        DatasourceItem item = getFormValue().getDatasourceItem();

        List<String> sumCalls = new ArrayList<>();
        String[] sumCallsArray = formula.split("SUM\\(");
        if (sumCallsArray.length > 1) {
            for (int i = 1; i < sumCallsArray.length; i++) {
                if (sumCallsArray[i].contains(")")) {
                    sumCalls.add("SUM(" + sumCallsArray[i].split("\\)")[0] + ")");
                }
            }
        }
        for (String sumCall : sumCalls) {
            Double sumValue = getTableSum(sumCall.replace("SUM(<", "").replace(">)", ""));
            if (sumValue == null) {
                return "";
            }
            // The pattern #.##### writes the sum with at most five fraction digits before it
            // replaces the SUM call.
            formula = formula.replace(sumCall, StringUtils.createFormatWithDecimalSeparator("#.#####").format(sumValue));
        }
        if (formula.contains("TOTAL")) {
            // TOTAL becomes the datasource's total row count, or 0 when the form has no datasource
            // item; every occurrence is replaced.
            int totalCount = 0;
            if (item != null) {
                int dataSourceId = item.getDataSourceId();
                totalCount = DataSourceManager.getInstance().getDatasourceTotalCount(dataSourceId);
            }
            formula = formula.replaceAll("TOTAL", Integer.toString(totalCount));
        }
        if (formula.contains("PRIMARYKEY")) {
            String result;
            if (item != null) {
                result = item.getPrimaryKey();
            } else {
                // Without a datasource item the key is written as -1.
                result = "-1";
            }
            formula = formula.replace("PRIMARYKEY", result);
        }

        return FormulasEngine.executeExpression(formula, dataType);
    }

    /**
     * Reads sub-field varField from a control value. A calculated-field value reads it from its
     * datasource item, giving an empty string when it is absent. A list value uses the field
     * definition from the first item's datasource. Several selected items are combined by
     * valuesArrayToString, and a single item is converted alone. An unknown field or an empty
     * selection gives an empty string. Any other value type, or a list whose item set is null,
     * returns null, which leaves the variable unreplaced in the formula.
     */
    private String getFieldFromValue(SValue value, final String varField, final DataType dataType) {
        String result = null;

        if (value instanceof SCalculatedFieldValue) {
            DatasourceItem item = ((SCalculatedFieldValue) value).getDatasourceItem();
            if (item != null) {
                result = FormulasEngine.valueToString(item.getValues().get(varField));
            }
            if (result == null) {
                return "";
            }
        } else if (value instanceof SListValue) {
            SListValue listValue = (SListValue) value;
            if (listValue.getDataSourceItems() != null) {
                Set<DatasourceItem> items = listValue.getDataSourceItems();
                if (!items.isEmpty()) {
                    // Only the first item decides the datasource, so every selected item is read
                    // with that datasource's field definition.
                    Integer dsId = items.iterator().next().getDataSourceId();
                    DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dsId);
                    DataField dataField = null;
                    if (ds != null) {
                        dataField = ds.getFieldById(varField);
                    }
                    if (dataField != null) {
                        Iterable<DsValue> vs = FluentIterable.from(items).transform(new Function<DatasourceItem, DsValue>() {
                            @Override
                            public DsValue apply(DatasourceItem input) {
                                return input != null ? input.getValues().get(varField) : null;
                            }
                        });
                        if (items.size() > 1) {
                            result = FormulasEngine.valuesArrayToString(dataField, vs, dataType);
                        } else {
                            result = FormulasEngine.valueToString(vs.iterator().next());
                        }
                    }

                }
                if (result == null) {
                    return "";
                }
            }
        }

        return result;
    }

    /**
     * Gives the column name a table cell belongs to. For a table selection control, the cell's
     * control id is matched against each mapping's input field id. The mapped field id is
     * returned, or an empty string when no mapping matches. For other tables the result is the
     * configured name of the cell's control.
     */
    private String getTableControlName(Control tableControl, String id) {
        Config config = GlobalApplication.getInstance().getAppConfig();

        if (tableControl instanceof TableSelectionControl) {
            List<TableSelectionDataMapping> mappings = ((TableSelectionControl) tableControl).getFields();

            for (TableSelectionDataMapping mapping : mappings) {
                if (mapping.getInputFieldId().equals(id)) {
                    return mapping.getFieldId();
                }
            }

            return "";
        } else {
            return config.getControlById(id).getName();
        }
    }

    /**
     * Sums one column of a table control for a SUM call; param is "Table.Column", split on dots,
     * and any further segments are ignored. The table name resolves to a control id through
     * controlNames, and the form value for it must be a table value. Null means the sum failed: a
     * bad param, an unknown table, a wrong value type, no rows, or any exception while reading
     * cells.
     */
    private Double getTableSum(String param) {
        Config config = GlobalApplication.getInstance().getAppConfig();
        String[] parts = param.split("\\.");
        if (parts.length < 2) {
            Timber.e("Invalid formula for sum by table: " + param);
            return null;
        }
        String tableName = parts[0];
        String columnName = parts[1];
        String tableId = (String) getControlNames().get(tableName);
        if (org.apache.commons.lang3.StringUtils.isEmpty(tableId)) {
            Timber.e("getTableSum error: can't find table control id with name " + tableName);
            return null;
        }
        SValue value = getFormValue().getValueByControlId(tableId);
        if (!(value instanceof STableValueBase)) {
            Timber.e("getTableSum error: value for control is not STableInputValue");
            return null;
        }
        STableValueBase tableInput = (STableValueBase) value;
        Control control = config.getControlById(tableId);
        List<SFormValue> rows = tableInput.getRows();
        // An empty table counts as a failure rather than 0, so its formula evaluates to an empty
        // string.
        if (rows.isEmpty()) {
            return null;
        }
        Double sum = 0.0;
        for (SFormValue tableRow : rows) {
            List<SValue> cells = tableRow.getValues();
            for (SValue cell : cells) {
                try {
                    if (columnName.equals(getTableControlName(control, cell.getControlId()))) {
                        String cellStringValue = SValueAdapter.toString(cell);
                        // Empty cells are skipped; for example, cells 2.5, empty and 4 in the
                        // column give 6.5.
                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(cellStringValue)) {
                            // A non-numeric cell throws here, and the catch turns the whole sum
                            // into null.
                            double cellValue = Double.parseDouble(cellStringValue);
                            sum += cellValue;
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    return null;
                }
            }
        }
        return sum;
    }

    /**
     * Resolves one formula variable to text. The part before the first dot is the control name,
     * and the rest, if any, is a sub-field, so "Client.City" gives control Client and field City.
     * Known control names read the form value, unwrapping calculated values. Otherwise,
     * parentfield references read the parent form, and anything else is looked up in the form's
     * datasource item. Null means no value was found and the variable stays as written.
     */
    private String getVariableValue(String field, SFormValue formValue, DataType dataType) {
        DatasourceItem item = formValue.getDatasourceItem();
        String result = null;

        String controlName = field;
        String fieldName = null;

        int pos = field.indexOf('.');
        if (pos > -1) {
            controlName = field.substring(0, pos);
            fieldName = field.substring(pos + 1);
        }

        Config config = GlobalApplication.getInstance().getAppConfig();
        // Without a config nothing can be resolved, so the variable is left unreplaced.
        if (config == null) {
            Timber.e("Config is null");
            return result;
        }

        if (getControlNames().containsKey(controlName)) {
            String controlId = (String) getControlNames().get(controlName);
            SValue value = formValue.getValueByControlId(controlId);
            if (value instanceof SCalculatedValue) {
                value = ((SCalculatedValue) value).getCalculatedValue();
            }

            if (value != null) {
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(fieldName)) {
                    result = getFieldFromValue(value, fieldName, dataType);
                } else {
                    result = FormulasEngine.valueToString(config.getControlById(controlId), value);
                }
            }
        } else {
            if (isParentFormValue(field)) {
                SValue value = getParentFieldValue(field, formValue);
                if (value != null) {
                    Timber.w("Parent field value is undefined");
                    Control control = config.getControlById(value.getControlId());
                    if (control != null) {
                        result = FormulasEngine.valueToString(control, value);
                    } else {
                        Timber.w("Parent form control info is undefined");
                    }
                }
            } else if (item != null) {
                // A helper result that carries a datasource id is only used when that datasource
                // defines the field. Without such a result, the whole field string is used as a
                // key into the item's own values.
                DSFormulaValue value = FormulasHelper.getFormulaValueFromItem(field, item);

                if (value != null && value.item.getDataSourceId() != null) {
                    DataSource dataSource = config.getDataSourceById(value.item.getDataSourceId());
                    DataField dataField = dataSource != null ? dataSource.getFieldById(value.fieldName) : null;
                    if (dataField != null) {
                        result = FormulasEngine.valueToString(value.value);
                    }
                } else {
                    DsValue dsValue = item.getValues().get(field);
                    if (dsValue != null) {
                        result = FormulasEngine.valueToString(dsValue);
                    }
                }
            } else {
                Timber.e("Invalid field:%s", field);
            }
        }

        return result;
    }

    /**
     * Subclasses name the goals they handle; run drops a calculation whose goal is not among them
     * without calling the callback.
     */
    abstract boolean canBeCalculated(CalculationGoal goal);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseCalculationTask)) return false;
        BaseCalculationTask that = (BaseCalculationTask) o;
        // Two tasks are equal for the same control id, goal, child id and session id, whatever
        // their form value, index or callback.
        return Objects.equals(calculation.getControlId(), that.calculation.getControlId()) && calculation.getGoal() == that.calculation.getGoal() && Objects.equals(sessionId, that.sessionId) && Objects.equals(calculation.getChildId(), that.calculation.getChildId());
    }

    Calculation getCalculation() {
        return calculation;
    }

    protected Map getControlNames() {
        return controlNames;
    }

    protected SFormValue getFormValue() {
        return formValue;
    }

    /**
     * Finds the parent form value whose control name equals the second dot-separated segment of
     * field; for example, "parentfield.Amount" searches for Amount. It returns the first match. It
     * returns null when field has no dot, the form has no parent, or no parent control has that
     * name.
     */
    protected SValue getParentFieldValue(String field, SFormValue formValue) {
        SValue result = null;
        String[] dsTableAndField = field.split("\\.");
        final int fieldNameIndex = 1;

        if (dsTableAndField.length > 1) {
            final String fieldName = dsTableAndField[fieldNameIndex];
            Timber.d("Search field <" + fieldName + "> in PARENT");

            SFormValue parentFormValue = formValue.getParentValue();

            if (parentFormValue != null) {
                Iterator<SValue> it = parentFormValue.getValues().iterator();
                while (it.hasNext()) {
                    SValue value = it.next();
                    Control control = GlobalApplication.getInstance().getAppConfig().getControlById(value.getControlId());

                    if (control != null
                        &&  fieldName.equals(control.getName())) {
                        result = value;
                        break;
                    }
                }
            }

            if (result != null) {
                Timber.d("Value for field <" + fieldName + "> =" + SValueAdapter.toString(result));
            } else {
                Timber.d("Value for field <" + fieldName + "> is undefined");
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hash(calculation.getControlId(), calculation.getGoal(), calculation.getChildId(), sessionId);
    }

    public boolean isNotRecalculateParent() {
        return notRecalculateParent;
    }

    /**
     * Parent lookup applies only when parent recalculation is allowed and the field starts with
     * parentfield.
     */
    protected boolean isParentFormValue(String field) {
        return !isNotRecalculateParent()
            && field.startsWith("parentfield");
    }

    // returns s value that will have new value after recalculation
    abstract SValue recalculate(String calculatedExpression, Control control, String controlId);

    /**
     * Substitutes each variable in the formula, then expands built-in tokens and evaluates the
     * text as dataType; subclasses call this from their own recalculate.
     */
    protected String recalculate(String formula, DataType dataType) {
        SFormValue formValue = getFormValue();
        Timber.d("Formula before replace: %s", formula);

        Matcher matcher = FormulasEngine.variablesPattern.matcher(formula);
        StringBuffer sb = new StringBuffer();
        String result;
        String originalField;

        while (matcher.find()) {
            originalField = matcher.group(1);

            String replacement = getVariableValue(originalField, formValue, dataType);
            Timber.d("Field: " + originalField + " : " + replacement);

            // A null replacement skips appendReplacement, so the matched text is later copied
            // unchanged as part of the next appended segment or the tail.
            if (replacement != null) {
                // quoteReplacement keeps a $ or backslash inside a value from being read as a
                // group reference or escape.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
        }
        matcher.appendTail(sb);
        Timber.d("Formula after replace: " + sb.toString());

        result = executeExpression(sb.toString(), dataType);

        return result;
    }

    @Override
    public void run() {
        try {
            Control control = calculation.getControl();
            String controlName = control == null ? "null" : control.getName();
            String controlId = calculation.getControlId();
            String calculatedExpression = calculation.getFormula().getFormula();
            Timber.i("Calculation for:" + controlName + "|Id=" + controlId + "|thread=" + Thread.currentThread().getName());
            // A wrong goal ends the task with no callback at all.
            if (!canBeCalculated(calculation.getGoal())) {
                Timber.e("Goal is wrong");
                return;
            }
            // Dispatches to the subclass overload that builds the SValue.
            SValue resultValue = recalculate(calculatedExpression, control, controlId);
            if (callback != null) {
                callback.onResult(calculation, resultValue, sessionId, index);
            }
        } catch (Exception e) {
            Timber.e(e);
            if (callback != null) {
                callback.onResult(calculation, null, sessionId, index);
            }
        }
    }

    public void setCallback(CalculationCallback callback) {
        this.callback = callback;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Result of FormulasHelper.getFormulaValueFromItem: the datasource item holding the value, the
     * field name checked against that item's datasource, and the value itself.
     */
    public static class DSFormulaValue {
        public DatasourceItem item;
        public String fieldName;
        public DsValue value;
    }
}
