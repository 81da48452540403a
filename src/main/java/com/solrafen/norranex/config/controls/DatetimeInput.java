/*
 * Config of a date or time input, built either empty or from a JSON object whose "dataType" picks
 * the format; the field id and placeholder come only from setters.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.ConfigUtils;
import com.solrafen.norranex.config.FieldId;

/**
 * Input of a date, a time or both; format is DATE, TIME, DATETIME or FULL_TIME.
 */
public class DatetimeInput extends FormInput implements HasFieldId {
    private FieldId fieldId = FieldId.EMPTY;
    private DataType format = DataType.DATE;
    private String placeHolder = "";

    /**
     * Leaves the format at DATE and the field id at FieldId.EMPTY.
     */
    public DatetimeInput() {
    }

    public DatetimeInput(NorranexButton button, JsonObject json) {
        super(button);
        JsonElement el = json.get("dataType");
        // A missing key or a JSON null keeps the DATE default; any other value is converted by
        // ConfigUtils.convertDataFieldTypeToDateType.
        if (el != null && !el.isJsonNull()) {
            format = ConfigUtils.convertDataFieldTypeToDateType(el.getAsString());
        }
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public DataType getFormat() {
        return format;
    }

    public void setFormat(DataType format) {
        this.format = format;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }
}
