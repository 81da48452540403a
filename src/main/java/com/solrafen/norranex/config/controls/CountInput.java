package com.solrafen.norranex.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.norranex.config.FieldId;

/**
 * Counter input: its value starts at minValue and goes up and down by one, not past maxValue.
 */
public class CountInput extends FormInput implements HasFieldId {
    private FieldId fieldId = FieldId.EMPTY;
    private int minValue;
    private int maxValue = Integer.MAX_VALUE;
    private String inputThemeName;

    /**
     * Reads "minValue", "maxValue" and "inputTheme". A maximum below the minimum is raised to it.
     */
    public CountInput(NorranexButton button, JsonObject json) {
        super(button);
        if (json.has("minValue")) {
            minValue = json.get("minValue").getAsInt();
        }
        if (json.has("maxValue")) {
            maxValue = json.get("maxValue").getAsInt();
        }
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        if (json.has("inputTheme")) {
            inputThemeName = json.get("inputTheme").getAsString();
        }
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public String getInputThemeName() {
        return inputThemeName;
    }

    public void setInputThemeName(String inputThemeName) {
        this.inputThemeName = inputThemeName;
    }
}
