/*
 * Radio button settings built from a copied NorranexButton plus JSON: a group id, a value, the
 * yesImage and noImage strings, and the initial checked flag. Every key is optional, and a missing
 * one keeps its default of an empty string or false.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

public class RadioInput extends NorranexButton {
    private String groupId = "";
    private boolean hasChecked = false;
    private String noImage = "";
    private String value = "";
    private String yesImage = "";

    public RadioInput(NorranexButton norranexButton, JsonObject json, Config config) {
        super(norranexButton);
        this.parseFromJson(json, config);
    }

    private void parseFromJson(JsonObject json, Config config) {
        JsonElement checkedJE = json.get("checked");
        // checked counts as true only when its value is 1; 0 or any other integer leaves it false.
        if (checkedJE != null) {
            this.hasChecked = 1 == checkedJE.getAsInt();
        }
        JsonElement valueJE = json.get("value");
        if (valueJE != null) {
            this.value = valueJE.getAsString();
        }
        JsonElement groupIdJE = json.get("groupId");
        if (groupIdJE != null) {
            this.groupId = groupIdJE.getAsString();
        }
        JsonElement yesImageJE = json.get("yesImage");
        if (yesImageJE != null) {
            this.yesImage = yesImageJE.getAsString();
        }
        JsonElement noImageJE = json.get("noImage");
        if (noImageJE != null) {
            this.noImage = noImageJE.getAsString();
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getNoImage() {
        return noImage;
    }

    public String getValue() {
        return value;
    }

    public String getYesImage() {
        return yesImage;
    }

    public boolean isChecked() {
        return hasChecked;
    }
}
