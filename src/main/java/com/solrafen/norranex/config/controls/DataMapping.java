package com.solrafen.norranex.config.controls;

import java.io.Serializable;

/**
 * Maps an input of a form (inputFieldId) to a field of a data source (fieldId).
 */
public class DataMapping implements Serializable {
    private String inputFieldId = "";
    private String fieldId = "";

    public String getInputFieldId() {
        return inputFieldId;
    }

    public void setInputFieldId(String inputFieldId) {
        this.inputFieldId = inputFieldId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }
}
