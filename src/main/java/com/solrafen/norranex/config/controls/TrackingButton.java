package com.solrafen.norranex.config.controls;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;

/**
 * Button that starts tracking the location: every collectionTime seconds a location is taken,
 * every synchTime seconds they are sent to the data source datasourceId, each record filled by the
 * formulas of dataMapping.
 */
public class TrackingButton extends StopTrackingButton {
    private int collectionTime = 60;
    private int synchTime = 300;
    private boolean showNotification;
    private List<TrackingDataMapping> dataMapping = new ArrayList<>();

    public TrackingButton(Control control) {
        super(control);
    }

    /**
     * Reads what a stop button reads, then "collectionTime" and "synchTime" in seconds,
     * "showNotification" (1 is true) and "dataMapping", an array of objects with
     * "dataSourceField" (angle brackets removed) and "formula".
     */
    @Override
    public void fromJson(JsonObject json, Config config) {
        super.fromJson(json, config);
        if (json.has("collectionTime")) {
            collectionTime = json.get("collectionTime").getAsInt();
        }
        if (json.has("synchTime")) {
            synchTime = json.get("synchTime").getAsInt();
        }
        if (json.has("showNotification")) {
            showNotification = json.get("showNotification").getAsInt() == 1;
        }
        JsonElement mapping = json.get("dataMapping");
        if (mapping != null && mapping.isJsonArray()) {
            dataMapping = new ArrayList<>();
            for (JsonElement el : mapping.getAsJsonArray()) {
                JsonObject item = el.getAsJsonObject();
                TrackingDataMapping dm = new TrackingDataMapping();
                if (item.has("dataSourceField")) {
                    dm.setFieldId(item.get("dataSourceField").getAsString().replace("<", "").replace(">", ""));
                }
                if (item.has("formula")) {
                    dm.setFormula(item.get("formula").getAsString());
                }
                dataMapping.add(dm);
            }
        }
    }

    public int getCollectionTime() {
        return collectionTime;
    }

    public int getSynchTime() {
        return synchTime;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public List<TrackingDataMapping> getDataMapping() {
        return dataMapping;
    }
}
