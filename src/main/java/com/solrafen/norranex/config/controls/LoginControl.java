package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The login form. In "Custom" login mode the server operation operationName of consumerId checks
 * the user; otherwise the users of the app are used. The default login form is the one the app
 * opens when a login is needed.
 */
public class LoginControl extends UniversalFormControl {
    private String loginMode = "";
    private String operationName = "";
    private String consumerId = "";
    private boolean defaultForm;

    public LoginControl() {
        super();
    }

    public LoginControl(NorranexButton button, JsonObject json) {
        super(button);
        parseFromJson(json);
    }

    /**
     * Reads "mode", "operationName", "consumerId" and "defaultForm" (1 is true).
     */
    private void parseFromJson(JsonObject json) {
        loginMode = getString(json, "mode", loginMode);
        operationName = getString(json, "operationName", operationName);
        consumerId = getString(json, "consumerId", consumerId);
        JsonElement el = json.get("defaultForm");
        defaultForm = el != null && !el.isJsonNull() && "1".equals(el.getAsString());
    }

    private static String getString(JsonObject json, String key, String current) {
        JsonElement el = json.get(key);
        return el != null && !el.isJsonNull() ? el.getAsString() : current;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public boolean isDefaultForm() {
        return defaultForm;
    }

    public void setDefaultForm(boolean defaultForm) {
        this.defaultForm = defaultForm;
    }
}
