package com.solrafen.norranex.config.controls;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.parsers.PagesParser;

/**
 * An input whose value is a table: each row is entered on the form of its pages and may be
 * submitted to the data source dataSourceId.
 */
public abstract class AbstractTableInput extends AbstractItemsSetInput implements HasFieldId {
    private int dataSourceId = -1;
    private FieldId fieldId = FieldId.EMPTY;
    private boolean showClearButton;
    private boolean showResetButton;

    protected AbstractTableInput() {
        super();
    }

    protected AbstractTableInput(Control control) {
        super(control);
    }

    /**
     * Reads the row form (its pages), "dataSourceId", "fieldId" and the "showClearButton" and
     * "showResetButton" flags (1 is true). Absent keys keep the current values.
     */
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        PagesParser.parse(this, json, gson, config);
        JsonElement el = json.get("dataSourceId");
        if (el != null && !el.isJsonNull() && !el.getAsString().isEmpty()) {
            dataSourceId = el.getAsInt();
        }
        if (json.has("fieldId")) {
            fieldId = FieldId.parseFromJson(json.get("fieldId"));
        }
        if (json.has("showClearButton")) {
            showClearButton = json.get("showClearButton").getAsInt() == 1;
        }
        if (json.has("showResetButton")) {
            showResetButton = json.get("showResetButton").getAsInt() == 1;
        }
    }

    /**
     * The objects of a JSON array, or the object itself when el is a single object.
     */
    protected List<JsonObject> getJsonArray(JsonElement el) {
        List<JsonObject> result = new ArrayList<>();
        if (el.isJsonArray()) {
            JsonArray array = el.getAsJsonArray();
            for (JsonElement item : array) {
                result.add(item.getAsJsonObject());
            }
        } else if (el.isJsonObject()) {
            result.add(el.getAsJsonObject());
        }
        return result;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public boolean isShowClearButton() {
        return showClearButton;
    }

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }

    public boolean isShowResetButton() {
        return showResetButton;
    }

    public void setShowResetButton(boolean showResetButton) {
        this.showResetButton = showResetButton;
    }
}
