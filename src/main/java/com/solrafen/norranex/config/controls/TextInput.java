/*
 * Text-input configuration read from a control's JSON. The constructor lets the parent consume the
 * shared fields, then parseFromJson reads the text-specific ones, leaving each field at its
 * default when its key is absent. Flag keys are read as strings and count as true only when they
 * equal "1". The no-argument constructor skips parsing entirely, so every default stands.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.interfaces.HasDefaultValueByFormula;

public class TextInput extends LoginSignUpInput implements HasFieldId, HasDefaultValueByFormula, HasPaymentField {

    private DataType dataType = DataType.TEXT;
    private String defaultValue = "";
    /**
     * Not read from JSON here; it changes only through setFieldId.
     */
    private FieldId fieldId = FieldId.EMPTY;
    private String placeHolder = "";
    private boolean sendDataCopy = false;
    private int maxValue = 0;
    private boolean autoExtension = false;
    private int maxHeight = 0;
    private String inputThemeName;
    /**
     * parseFromJson always overwrites this initial value with whatever PaymentField.parseFromJson
     * returns.
     */
    private String paymentFieldType = "_dontuse_";
    private boolean scrollable;
    /**
     * Public, so it can be written directly as well as read through isShowSpeechToText().
     */
    public boolean isShowSpeechToText;
    private Instructions instructions = null;


    public TextInput() {}

    public TextInput(NorranexButton ctrl, JsonObject json) {
        super(ctrl, json);
        // Runs after super, so the text-specific values are applied last.
        parseFromJson(json);
    }

    private void parseFromJson(JsonObject json) {
        JsonElement el = json.get("dataType");

        if (el != null) {
            // DataType.resolveType maps the string; when the key is absent, TEXT remains.
            this.dataType = DataType.resolveType(el.getAsString());
        }


        el = json.get("default");

        if (el != null) {
            this.defaultValue = el.getAsString();
        }

        if (json.get("sendDataCopy") != null) {
            // Only the exact string "1" enables it; "0", "true" or any other value sets it to
            // false.
            sendDataCopy = "1".equals(json.get("sendDataCopy").getAsString());
        }

        if (json.has("maxLength")) {
            // The JSON "maxLength" is stored as maxValue; it stays 0 when absent.
            maxValue = json.get("maxLength").getAsInt();
        }

        if (json.has("instructions")) {
            instructions = Instructions.fromJson(json.get("instructions").getAsJsonObject());
        }

        if (json.has("heightAutoExtension")) {
            autoExtension = "1".equals(json.get("heightAutoExtension").getAsString());
        }

        // Depends on autoExtension being parsed just above. inputMaxHeight is ignored unless
        // heightAutoExtension was "1", so reordering these blocks would change the result.
        if (autoExtension && json.has("inputMaxHeight")) {
            maxHeight = json.get("inputMaxHeight").getAsInt();
        }

        if (json.has("inputTheme")) {
            inputThemeName = json.get("inputTheme").getAsString();
        }

        if (json.has("speechToText")) {
            isShowSpeechToText = "1".equals(json.get("speechToText").getAsString());
        }

        // Runs unconditionally, so the initial payment field type never survives parsing.
        setPaymentFieldType(PaymentField.parseFromJson(json));
    }

    public boolean getAutoExtension() {
        return this.autoExtension;
    }


    public DataType getDataType() {
        return this.dataType;
    }


    public String getDefaultValue() {
        return this.defaultValue;
    }


    @Override
    public FieldId getFieldId() {
        return this.fieldId;
    }


    public String getInputThemeName() {
        return this.inputThemeName;
    }


    public Instructions getInstructions() {
        return this.instructions;
    }


    public int getMaxHeight() {
        return this.maxHeight;
    }


    public int getMaxValue() {
        return this.maxValue;
    }


    public String getPaymentFieldType() {
        return this.paymentFieldType;
    }


    public String getPlaceHolder() {
        return this.placeHolder;
    }


    public boolean isScrollable() {
        return this.scrollable;
    }


    public boolean isShowSpeechToText() {
        return this.isShowSpeechToText;
    }


    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }


    public void setDefaultValue(String s) {
        this.defaultValue = s;
    }


    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }


    public void setPaymentFieldType(String value) {
        this.paymentFieldType = value;
    }


    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }


    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
