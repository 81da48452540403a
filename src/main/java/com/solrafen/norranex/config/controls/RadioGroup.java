package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;

/**
 * Group of the radio inputs whose group id is this control id; its value is the value of the one
 * checked, of type dataType.
 */
public class RadioGroup extends FormInput implements HasFieldId {
    private FieldId fieldId = FieldId.EMPTY;
    private DataType dataType = DataType.TEXT;

    public RadioGroup(NorranexButton button, JsonObject json, Config config) {
        super(button);
        JsonElement el = json.get("dataType");
        if (el != null && !el.isJsonNull()) {
            dataType = DataType.resolveType(el.getAsString());
        }
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
