package com.solrafen.norranex.config.controls;

import java.util.LinkedHashSet;
import java.util.Set;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Button that reloads the controls it names (choice lists filtered by the values entered) and
 * recalculates them.
 */
public class SelectButton extends NorranexButton {
    private Set<String> selectControls = new LinkedHashSet<>();

    public SelectButton(NorranexButton button, JsonObject json) {
        super(button);
        parseFromJson(json);
    }

    /**
     * Reads the control ids of the "selectControls" array; angle brackets are removed.
     */
    private void parseFromJson(JsonObject json) {
        JsonElement controls = json.get("selectControls");
        if (controls == null || !controls.isJsonArray()) {
            return;
        }
        for (JsonElement el : controls.getAsJsonArray()) {
            String id = el.getAsString().replace("<", "").replace(">", "");
            if (!id.isEmpty()) {
                selectControls.add(id);
            }
        }
    }

    public Set<String> getSelectControls() {
        return selectControls;
    }
}
