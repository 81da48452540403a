package com.solrafen.norranex.config.controls;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.parsers.ControlParser;

/**
 * Map of the records of a data source: each is a pin at the location held by locationFieldId, with
 * the icon pinIcon or the one held by pinIconField. Tapping a pin shows the annotation controls.
 * With enableTracking the map follows the tracked locations. listRepresentationControlId is the
 * dynamic control showing the same records as a list.
 */
public class AdvancedMapControl extends AdvancedControlBase {
    private String locationFieldId;
    private String pinIcon;
    private String pinIconField;
    private String annotationViewTitle;
    private List<Control> annotationControls = new ArrayList<>();
    private boolean enableTracking;
    private TrackingSettings trackingSettings;
    private String listRepresentationControlId;

    public AdvancedMapControl(Control control) {
        super(control);
    }

    /**
     * Reads what every advanced control reads, then "locationFieldId", "pinIcon" and
     * "pinIconField" (angle brackets removed; empty means none), "annotationView" (title and
     * controls), "enableTracking" (1 is true) with "trackingRefreshRate",
     * "showRoutes" and "differentColors".
     */
    @Override
    public void fromJson(JsonObject json, Config config, Gson gson) {
        super.fromJson(json, config, gson);
        locationFieldId = getFieldName(json, "locationFieldId");
        pinIcon = getFieldName(json, "pinIcon");
        pinIconField = getFieldName(json, "pinIconField");
        JsonElement annotation = json.get("annotationView");
        if (annotation != null && annotation.isJsonObject()) {
            JsonObject annotationObj = annotation.getAsJsonObject();
            if (annotationObj.has("title")) {
                annotationViewTitle = annotationObj.get("title").getAsString();
            }
            JsonElement controls = annotationObj.get("controls");
            if (controls != null && controls.isJsonArray()) {
                JsonArray array = controls.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    annotationControls.add(ControlParser.parse(array.get(i).getAsJsonObject(), gson, config));
                }
            }
        }
        enableTracking = json.has("enableTracking") && json.get("enableTracking").getAsInt() == 1;
        if (enableTracking) {
            trackingSettings = new TrackingSettings();
            if (json.has("trackingRefreshRate")) {
                trackingSettings.setRefreshRate(json.get("trackingRefreshRate").getAsInt());
            }
            trackingSettings.setEnableRoutes(json.has("showRoutes") && json.get("showRoutes").getAsInt() == 1);
            trackingSettings.setDifferentColors(json.has("differentColors") && json.get("differentColors").getAsInt() == 1);
        }
    }

    private static String getFieldName(JsonObject json, String key) {
        JsonElement el = json.get(key);
        if (el == null || el.isJsonNull()) {
            return null;
        }
        String value = el.getAsString().replace("<", "").replace(">", "");
        return value.isEmpty() ? null : value;
    }

    public String getLocationFieldId() {
        return locationFieldId;
    }

    public String getPinIcon() {
        return pinIcon;
    }

    public String getPinIconField() {
        return pinIconField;
    }

    public String getAnnotationViewTitle() {
        return annotationViewTitle;
    }

    public List<Control> getAnnotationControls() {
        return annotationControls;
    }

    public boolean isEnableTracking() {
        return enableTracking;
    }

    public TrackingSettings getTrackingSettings() {
        return trackingSettings;
    }

    public String getListRepresentationControlId() {
        return listRepresentationControlId;
    }

    public void setListRepresentationControlId(String listRepresentationControlId) {
        this.listRepresentationControlId = listRepresentationControlId;
    }
}
