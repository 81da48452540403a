package com.solrafen.norranex.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.controls.DataType;

/**
 * One axis of a chart: the type of its values, its title and whether the title shows, and for
 * the value axis whether it starts at its own range (startValue..endValue) instead of at zero.
 */
public class ChartAxis {

    private DataType typeAxis;
    private String titleAxis = "";
    private boolean titleVisible;
    private boolean shiftingAxis;
    private String startValueAxis;
    private String endValueAxis;

    /**
     * Reads "type", "title", "showTitle", "isShifting", "startValue" and "endValue"; flags are 1
     * for on. Every key is optional; without a type the axis type stays null.
     */
    public static ChartAxis parseChartAxis(JsonObject json) {
        ChartAxis axis = new ChartAxis();
        String type = getString(json, "type");
        axis.typeAxis = type != null ? DataType.resolveType(type) : null;
        String title = getString(json, "title");
        axis.titleAxis = title != null ? title : "";
        axis.titleVisible = getFlag(json, "showTitle");
        axis.shiftingAxis = getFlag(json, "isShifting");
        axis.startValueAxis = getString(json, "startValue");
        axis.endValueAxis = getString(json, "endValue");
        return axis;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean getFlag(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull() && element.getAsInt() == 1;
    }

    public String getEndValueAxis() {
        return endValueAxis;
    }

    public String getStartValueAxis() {
        return startValueAxis;
    }

    public String getTitleAxis() {
        return titleAxis;
    }

    public DataType getTypeAxis() {
        return typeAxis;
    }

    public boolean isShiftingAxis() {
        return shiftingAxis;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }
}
