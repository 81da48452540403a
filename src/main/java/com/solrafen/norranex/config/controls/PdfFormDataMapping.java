package com.solrafen.norranex.config.controls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Maps a field of a PDF form (inputFieldId) to a data source field, and to sub fields that take
 * the same value. "_dontuse_" as data source field marks a field that is not submitted.
 */
public class PdfFormDataMapping implements Serializable {
    private String inputFieldId = "";
    private String fieldId = "";
    private String fieldType;
    private List<SubField> subFields = new ArrayList<>();

    private static final String DONT_USE = "_dontuse_";

    /**
     * A further data source field filled from the same PDF field.
     */
    public static class SubField implements Serializable {
        private final String dsField;

        public SubField(String dsField) {
            this.dsField = dsField;
        }

        public String getDsField() {
            return dsField;
        }
    }

    /**
     * Reads "formulaField", "dataSourceField" (angle brackets removed) and the "subFields" array
     * of objects with a "dataSourceField".
     */
    public static PdfFormDataMapping fromJson(JsonObject json) {
        PdfFormDataMapping mapping = new PdfFormDataMapping();
        JsonElement input = json.get("formulaField");
        if (input != null && !input.isJsonNull()) {
            mapping.inputFieldId = input.getAsString();
        }
        JsonElement field = json.get("dataSourceField");
        if (field != null && !field.isJsonNull()) {
            mapping.fieldId = stripBrackets(field.getAsString());
        }
        JsonElement subFields = json.get("subFields");
        if (subFields != null && subFields.isJsonArray()) {
            JsonArray array = subFields.getAsJsonArray();
            for (JsonElement el : array) {
                JsonElement sub = el.isJsonObject() ? el.getAsJsonObject().get("dataSourceField") : el;
                if (sub != null && !sub.isJsonNull()) {
                    mapping.subFields.add(new SubField(stripBrackets(sub.getAsString())));
                }
            }
        }
        return mapping;
    }

    private static String stripBrackets(String value) {
        return value.replace("<", "").replace(">", "");
    }

    /**
     * True when the PDF field is mapped to no data source field.
     */
    public boolean dontUse() {
        return fieldId == null || fieldId.isEmpty() || DONT_USE.equals(fieldId);
    }

    public String getInputFieldId() {
        return inputFieldId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public List<SubField> getSubFields() {
        return subFields;
    }
}
