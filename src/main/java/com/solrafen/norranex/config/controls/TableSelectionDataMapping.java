package com.solrafen.norranex.config.controls;

import java.io.Serializable;

/**
 * A column of a table selection: the input field it fills, the data source field it shows, and
 * the field the selection is submitted to when submit is set.
 */
public class TableSelectionDataMapping implements Serializable {
    private String inputFieldId = "";
    private String fieldId = "";
    private String submitFieldId = "";
    private boolean submit;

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

    public String getSubmitFieldId() {
        return submitFieldId;
    }

    public void setSubmitFieldId(String submitFieldId) {
        this.submitFieldId = submitFieldId;
    }

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }
}
