package com.solrafen.norranex.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * The dialog that asks before a form is submitted: its title, message and the texts of its OK
 * and Cancel buttons.
 */
public class SubmitConfirmationSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private String popupTitle;
    private String popupMessage;
    private String popupOKTitle;
    private String popupCancelTitle;

    /**
     * Reads "popupTitle", "popupMessage", "popupOKTitle" and "popupCancelTitle"; missing button
     * texts become "OK" and "Cancel", other missing texts "".
     */
    public static SubmitConfirmationSettings fromJson(JsonObject json) {
        SubmitConfirmationSettings settings = new SubmitConfirmationSettings();
        settings.popupTitle = getString(json, "popupTitle", "");
        settings.popupMessage = getString(json, "popupMessage", "");
        settings.popupOKTitle = getString(json, "popupOKTitle", "OK");
        settings.popupCancelTitle = getString(json, "popupCancelTitle", "Cancel");
        return settings;
    }

    private static String getString(JsonObject json, String key, String defaultValue) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? defaultValue : element.getAsString();
    }

    public String getPopupCancelTitle() {
        return popupCancelTitle;
    }

    public String getPopupMessage() {
        return popupMessage;
    }

    public String getPopupOKTitle() {
        return popupOKTitle;
    }

    public String getPopupTitle() {
        return popupTitle;
    }
}
