/*
 * Turns a data field into its display name. Three report field ids use a localized string, and
 * every other field keeps its configured name.
 */
package com.solrafen.norranex.ui;

import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public abstract class FieldNameLocalizer {
    public static String getLocalizedFieldName(DataField field) {
        String fieldId = field.getId();
        String resourceName = "";
        if ("reportName".equals(fieldId)) {
            resourceName = "reportName";
        } else if ("timestamp".equals(field.getId())) {
            resourceName = "reportDate";
        } else if ("reportContentTypeEnum".equals(field.getId())) {
            resourceName = "reportFormat";
        }

        String fieldName;

        // Worked example: the id "timestamp" maps to the resource "reportDate". Any id not matched
        // above leaves resourceName empty, so the plain field name is returned.
        if (StringUtils.isNotBlank(resourceName)) {
            fieldName = Utils.getLocalString(resourceName, field.getName());
        } else {
            fieldName = field.getName();
        }
        return fieldName;
    }
}
