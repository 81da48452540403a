package com.solrafen.norranex.config.controls;

import java.io.Serializable;

/**
 * A field of the tracking data source and the formula giving its value at each location.
 */
public class TrackingDataMapping implements Serializable {
    private String fieldId = "";
    private String formula = "";

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
