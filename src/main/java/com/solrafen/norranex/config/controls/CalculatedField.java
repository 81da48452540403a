/*
 * Holds a read-only field that shows a formula result, built either from a bare field id or from a
 * button and its JSON. The JSON path first picks the data type from "controlType", then reads the
 * formula, field id, text look and flags. Keys that are missing keep the field defaults set here.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.ConfigUtils;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.parsers.ColorParser;

/**
 * Read-only field showing the result of its formula, of type fieldType (a number, a date or time,
 * or text).
 */
public class CalculatedField extends FormInput implements HasFieldId, HasPaymentField {
    private String formula = "";
    /**
     * Starts as TEXT; setTypeCalculatedField is the only setter that changes it.
     */
    private DataType fieldType = DataType.TEXT;
    private FieldId fieldId = FieldId.EMPTY;
    private Alignment alignment = Alignment.LEFT;
    private double fontSize;
    private Integer fontColor;
    private String inputThemeName;
    private String placeHolder = "";
    private boolean showFrame = true;
    private boolean visible = true;
    private boolean recalculateOnSubmit;
    private String paymentFieldType = PaymentField.NONE;

    public enum Alignment {LEFT, CENTER, RIGHT}

    /**
     * A field that only evaluates a formula for the data source field fieldId, not shown on a
     * form.
     */
    public CalculatedField(String fieldId) {
        // The control id is set to the same string as the field id, so this control can be found
        // under the name of its field.
        this.fieldId = FieldId.fromString(fieldId);
        setControlId(fieldId);
    }

    /**
     * The base part is copied from the button first, then the JSON values overwrite the defaults.
     */
    public CalculatedField(NorranexButton button, JsonObject json, Config config) {
        super(button);
        parseFromJson(json);
    }

    /**
     * The type follows "controlType": NumberCalculatedField gives NUMBER (CURRENCY with "dataType"
     * currency), DatetimeCalculatedField the date type of "dataType", anything else TEXT. Flags
     * are true for 1.
     */
    private void parseFromJson(JsonObject json) {
        String controlType = getString(json, "controlType", "");
        // The strings are matched exactly: NumberCalculatedField with "currency" gives CURRENCY,
        // but "Currency" gives NUMBER.
        if ("NumberCalculatedField".equals(controlType)) {
            fieldType = "currency".equals(getString(json, "dataType", "")) ? DataType.CURRENCY : DataType.NUMBER;
        } else if ("DatetimeCalculatedField".equals(controlType)) {
            // A missing "dataType" hands "date" to the converter.
            fieldType = ConfigUtils.convertDataFieldTypeToDateType(getString(json, "dataType", "date"));
        } else {
            // Also taken when "controlType" is absent, because it then reads as "".
            fieldType = DataType.TEXT;
        }
        formula = getString(json, "formula", formula);
        // The field id is replaced only when the key exists; otherwise the default FieldId.EMPTY
        // stays.
        if (json.has("fieldId")) {
            fieldId = FieldId.parseFromJson(json.get("fieldId"));
        }
        String align = getString(json, "textAlignment", "left");
        // Only the exact lowercase "center" and "right" are recognized; "Center" or a missing key
        // gives LEFT.
        alignment = "center".equals(align) ? Alignment.CENTER : "right".equals(align) ? Alignment.RIGHT : Alignment.LEFT;
        // Without this key fontSize stays 0.
        if (json.has("fontSize")) {
            fontSize = json.get("fontSize").getAsDouble();
        }
        // A color that is not a JSON object is ignored, and fontColor stays null.
        if (json.has("color") && json.get("color").isJsonObject()) {
            fontColor = ColorParser.jsonToColor(json.get("color").getAsJsonObject());
        }
        // inputThemeName has no default, so a missing key leaves it null.
        inputThemeName = getString(json, "inputTheme", inputThemeName);
        placeHolder = getString(json, "placeHolder", placeHolder);
        if (json.has("showFrame")) {
            // A present key gives true only for 1, so 2 hides the frame; an absent key keeps true.
            showFrame = json.get("showFrame").getAsInt() == 1;
        }
        if (json.has("visible")) {
            // Same rule as showFrame: only 1 keeps the field visible, and an absent key leaves it
            // true.
            visible = json.get("visible").getAsInt() == 1;
        }
        if (json.has("recalculateOnSubmit")) {
            recalculateOnSubmit = json.get("recalculateOnSubmit").getAsInt() == 1;
        }
        // Unlike the keys above, this is always replaced by what PaymentField.parseFromJson
        // returns, whatever the JSON holds.
        paymentFieldType = PaymentField.parseFromJson(json);
    }

    private static String getString(JsonObject json, String key, String current) {
        JsonElement el = json.get(key);
        return el != null && !el.isJsonNull() ? el.getAsString() : current;
    }

    public void setTypeCalculatedField(DataType type) {
        this.fieldType = type;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public DataType getFieldType() {
        return fieldType;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public Integer getFontColor() {
        return fontColor;
    }

    public void setFontColor(Integer fontColor) {
        this.fontColor = fontColor;
    }

    public String getInputThemeName() {
        return inputThemeName;
    }

    public void setInputThemeName(String inputThemeName) {
        this.inputThemeName = inputThemeName;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public boolean isShowFrame() {
        return showFrame;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isRecalculateOnSubmit() {
        return recalculateOnSubmit;
    }

    public void setRecalculateOnSubmit(boolean recalculateOnSubmit) {
        this.recalculateOnSubmit = recalculateOnSubmit;
    }

    public String getPaymentFieldType() {
        return paymentFieldType;
    }

    public void setPaymentFieldType(String paymentFieldType) {
        this.paymentFieldType = paymentFieldType;
    }
}
