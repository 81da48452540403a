package com.solrafen.norranex.config.controls;

import java.io.Serializable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Hint shown with an input, and the regular expression its value must match (empty: none).
 */
public class Instructions implements Serializable {
    private String text = "";
    private String validationRegex = "";

    /**
     * Reads "text" and "validationRegex"; absent keys keep the empty defaults.
     */
    public static Instructions fromJson(JsonObject json) {
        Instructions instructions = new Instructions();
        JsonElement text = json.get("text");
        if (text != null && !text.isJsonNull()) {
            instructions.text = text.getAsString();
        }
        JsonElement regex = json.get("validationRegex");
        if (regex != null && !regex.isJsonNull()) {
            instructions.validationRegex = regex.getAsString();
        }
        return instructions;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValidationRegex() {
        return validationRegex;
    }
}
