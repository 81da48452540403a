/*
 * Resolves "current.X" and "parent.X" references against a datasource item and replaces the
 * variable tags in a string with the referenced values as text. replaceDataSourceItemTagsInString
 * calls getFormulaValueFromItem for each match and falls back to a direct lookup on the current
 * item.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.formulas.FormulasEngine;

import java.util.regex.Matcher;

public abstract class FormulasHelper {
    /**
     * Returns null when currentItem is null, when dsField has no dot, when the prefix is neither
     * "current" nor "parent", or when the parent is null. For example, "parent.total" yields the
     * parent item's "total" entry, which may itself be null; segments after the second are
     * ignored.
     */
    public static BaseCalculationTask.DSFormulaValue getFormulaValueFromItem(String dsField, DatasourceItem currentItem) {
        BaseCalculationTask.DSFormulaValue dsFormulaValue = null;
        if (currentItem != null) {
            String[] fieldPath = dsField.split("\\.");
            if (fieldPath.length > 1) {
                String type = fieldPath[0];
                String fieldName = fieldPath[1];
                DatasourceItem item = null;
                switch (type) {
                    case "current":
                        item = currentItem;
                        break;
                    case "parent":
                        item = currentItem.getParentItem();
                        break;
                }
                if (item != null) {
                    dsFormulaValue = new BaseCalculationTask.DSFormulaValue();
                    dsFormulaValue.fieldName = fieldName;
                    dsFormulaValue.value = item.getValues().get(fieldName);
                    dsFormulaValue.item = item;
                }
            }
        }
        return dsFormulaValue;
    }

    public static String replaceDataSourceItemTagsInString(String value, DatasourceItem currentItem) {
        Matcher matcher = FormulasEngine.variablesPattern.matcher(value);
        String result = value;
        while (matcher.find()) {
            String group = matcher.group(0);
            String fieldName = matcher.group(1);
            BaseCalculationTask.DSFormulaValue formulaValue = getFormulaValueFromItem(fieldName, currentItem);
            DsValue dsValue;
            if (formulaValue != null) {
                dsValue = formulaValue.value;
            } else {
                // Tags without a prefix are looked up on the current item, and tags with no value
                // there are left in the string as they are.
                dsValue = currentItem.getValues().get(fieldName);
                if (dsValue == null) {
                    continue;
                }
            }
            result = result.replace(group, DsValueMapper.toString(dsValue));
        }

        return result;
    }
}
