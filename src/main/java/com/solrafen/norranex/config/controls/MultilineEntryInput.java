package com.solrafen.norranex.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

/**
 * A table input shown in the frame of its page: its rows are listed, each opened on the row form.
 * placeholderMessage is shown while there are no rows.
 */
public class MultilineEntryInput extends AbstractTableInput {
    private String placeholderMessage = "";
    private boolean showRemoveAllButton;
    private Instructions instructions;

    public MultilineEntryInput(Control control) {
        super(control);
    }

    /**
     * Reads what a table input reads, then "placeholderMessage", "showRemoveAllButton" (1 is true)
     * and "instructions".
     */
    @Override
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        super.parseFromJson(json, config, gson);
        if (json.has("placeholderMessage")) {
            placeholderMessage = json.get("placeholderMessage").getAsString();
        }
        if (json.has("showRemoveAllButton")) {
            setShowRemoveAllButton(json.get("showRemoveAllButton").getAsInt() == 1);
        }
        if (json.has("instructions") && json.get("instructions").isJsonObject()) {
            instructions = Instructions.fromJson(json.get("instructions").getAsJsonObject());
        }
    }

    public String getPlaceholderMessage() {
        return placeholderMessage;
    }

    public void setPlaceholderMessage(String placeholderMessage) {
        this.placeholderMessage = placeholderMessage;
    }

    public boolean isShowRemoveAllButton() {
        return showRemoveAllButton;
    }

    public void setShowRemoveAllButton(boolean showRemoveAllButton) {
        this.showRemoveAllButton = showRemoveAllButton;
    }

    public Instructions getInstructions() {
        return instructions;
    }
}
