/*
 * Holds a yes/no input whose JSON constructor copies the base button and then reads its own keys.
 * Each key read falls back to the value the field already has, so the defaults set here survive
 * missing or JSON-null keys.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.FieldId;

/**
 * Yes/no input. Its value is yesValue when checked and noValue otherwise; a CHECKBOX shows the
 * yes/no images, a SWITCH the yes/no labels.
 */
public class BooleanInput extends FormInput implements HasFieldId {
    private FieldId fieldId = FieldId.EMPTY;
    /**
     * SWITCH is kept when "type" is missing or JSON null.
     */
    private BooleanInputType type = BooleanInputType.SWITCH;
    private String yesLabel = "";
    private String noLabel = "";
    /**
     * Without "yesValue" and "noValue" in the JSON, a checked input gives "1" and an unchecked one
     * "0".
     */
    private String yesValue = "1";
    private String noValue = "0";
    private String yesImage = "";
    private String noImage = "";

    public enum BooleanInputType {SWITCH, CHECKBOX}

    public BooleanInput() {
    }

    /**
     * The base part is copied first and parsing runs last, so the JSON values overwrite the field
     * defaults.
     */
    public BooleanInput(NorranexButton button, JsonObject json) {
        super(button);
        parseFromJson(json);
    }

    /**
     * "type" "checkbox" gives CHECKBOX, anything else SWITCH. The labels, values and images keep
     * their defaults when absent.
     */
    private void parseFromJson(JsonObject json) {
        JsonElement el = json.get("type");
        if (el != null && !el.isJsonNull()) {
            // The comparison ignores case: "Checkbox" gives CHECKBOX, while "toggle" gives SWITCH.
            type = "checkbox".equalsIgnoreCase(el.getAsString()) ? BooleanInputType.CHECKBOX : BooleanInputType.SWITCH;
        }
        // Each call passes the current value as the fallback; with no "yesLabel" key, yesLabel
        // stays "".
        yesLabel = getString(json, "yesLabel", yesLabel);
        noLabel = getString(json, "noLabel", noLabel);
        yesValue = getString(json, "yesValue", yesValue);
        noValue = getString(json, "noValue", noValue);
        yesImage = getString(json, "yesImage", yesImage);
        noImage = getString(json, "noImage", noImage);
    }

    /**
     * Returns current both when the key is absent and when it holds JSON null.
     */
    private static String getString(JsonObject json, String key, String current) {
        JsonElement el = json.get(key);
        return el != null && !el.isJsonNull() ? el.getAsString() : current;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public BooleanInputType getType() {
        return type;
    }

    public void setType(BooleanInputType type) {
        this.type = type;
    }

    public String getYesLabel() {
        return yesLabel;
    }

    public void setYesLabel(String yesLabel) {
        this.yesLabel = yesLabel;
    }

    public String getNoLabel() {
        return noLabel;
    }

    public void setNoLabel(String noLabel) {
        this.noLabel = noLabel;
    }

    public String getYesValue() {
        return yesValue;
    }

    public void setYesValue(String yesValue) {
        this.yesValue = yesValue;
    }

    public String getNoValue() {
        return noValue;
    }

    public void setNoValue(String noValue) {
        this.noValue = noValue;
    }

    /**
     * The images have getters only, so after construction they change only through parseFromJson.
     */
    public String getYesImage() {
        return yesImage;
    }

    public String getNoImage() {
        return noImage;
    }
}
