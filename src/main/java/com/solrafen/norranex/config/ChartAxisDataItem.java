/*
 * Turns the series objects of a chart's configuration into items that are read through getters.
 * For each object, the parser looks up the series' data source once. It passes that data source to
 * the group-by and search-condition parsers, so both are resolved against the series' own source.
 * Any key that is absent keeps its field default: an empty title, colour 0, NONE for the line and
 * marker types, and null for the field ids, aggregates, grouping and search options.
 */
package com.solrafen.norranex.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.query.GroupByClause;
import com.solrafen.norranex.config.datasource.Aggregates;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.parsers.ColorParser;
import com.solrafen.norranex.config.parsers.ServerSearchConditionsParser;
import com.solrafen.norranex.utils.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of a chart: the data source it is read from, the fields for X and Y (or the
 * aggregates and grouping that give Y), its search conditions and how it is drawn.
 */
public class ChartAxisDataItem {

    private int dataSourceId;
    private String fieldIdX;
    private String fieldIdY;
    private String dataTitle = "";
    /**
     * Stays 0 when no colour object is given; as an Android colour int, 0 is fully transparent.
     */
    private int lineColor;
    private ChartUtils.ChartLineType lineType = ChartUtils.ChartLineType.NONE;
    private ChartUtils.ChartMarkerType markerType = ChartUtils.ChartMarkerType.NONE;
    private Aggregates aggregates;
    private GroupByClause groupByClause;
    private ServerSearchConditions serverSearchOptions;

    /**
     * Each object needs "dataSourceId"; "fieldIdX", "fieldIdY", "title", "lineColor",
     * "lineType", "markerType", "aggregates", "groupBy" and "searchOptions" are optional. Line
     * and marker types are the constant names; an unknown one gives NONE. Search conditions are
     * read only when their "isEnabled" is true.
     */
    public static List<ChartAxisDataItem> parseChartAxisData(List<JsonObject> jsonObjects, Config config) {
        List<ChartAxisDataItem> result = new ArrayList<>();
        for (JsonObject json : jsonObjects) {
            ChartAxisDataItem item = new ChartAxisDataItem();
            // When "dataSourceId" is absent, json.get returns null and this call throws, so one
            // such object stops the parse of the whole list.
            item.dataSourceId = json.get("dataSourceId").getAsInt();
            // The lookup comes first because both the groupBy and the searchOptions parsing need
            // the data source.
            DataSource dataSource = config.getDataSourceById(item.dataSourceId);
            item.fieldIdX = getString(json, "fieldIdX");
            item.fieldIdY = getString(json, "fieldIdY");
            String title = getString(json, "title");
            if (title != null) {
                item.dataTitle = title;
            }
            JsonElement color = json.get("lineColor");
            // Only a JSON object is read as a colour; a string or number here leaves lineColor at
            // 0.
            if (color != null && color.isJsonObject()) {
                item.lineColor = ColorParser.jsonToColor(color.getAsJsonObject());
            }
            String lineType = getString(json, "lineType");
            if (lineType != null) {
                try {
                    // valueOf needs the exact constant name. Upper-casing lets a lower-case name
                    // in the configuration match its constant, and any other unknown name falls
                    // back to NONE.
                    item.lineType = ChartUtils.ChartLineType.valueOf(lineType.toUpperCase());
                } catch (IllegalArgumentException e) {
                    item.lineType = ChartUtils.ChartLineType.NONE;
                }
            }
            String markerType = getString(json, "markerType");
            if (markerType != null) {
                try {
                    item.markerType = ChartUtils.ChartMarkerType.valueOf(markerType.toUpperCase());
                } catch (IllegalArgumentException e) {
                    item.markerType = ChartUtils.ChartMarkerType.NONE;
                }
            }
            JsonElement aggregates = json.get("aggregates");
            // An explicit JSON null is treated like an absent key, so aggregates stays null.
            if (aggregates != null && !aggregates.isJsonNull()) {
                item.aggregates = Aggregates.parseAggregates(aggregates);
            }
            JsonElement groupBy = json.get("groupBy");
            if (groupBy != null && !groupBy.isJsonNull()) {
                item.groupByClause = GroupByClause.parseGroupBy(groupBy, dataSource);
            }
            JsonElement searchOptions = json.get("searchOptions");
            // A searchOptions value that is not an object is ignored.
            if (searchOptions != null && searchOptions.isJsonObject()) {
                JsonElement enabled = searchOptions.getAsJsonObject().get("isEnabled");
                // When "isEnabled" is absent or false, serverSearchOptions stays null. When it is
                // true, the whole searchOptions object, flag included, is handed to the parser.
                if (enabled != null && enabled.getAsBoolean()) {
                    item.serverSearchOptions = ServerSearchConditionsParser.parseServerConditions(searchOptions, dataSource);
                }
            }
            // Items keep the order of the input objects, so the series keep their configured
            // order.
            result.add(item);
        }
        return result;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // getAsString also converts numbers; a fieldIdX of 5 gives "5". An object or array value
        // makes it throw.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public Aggregates getAggregates() {
        return aggregates;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public String getDataTitle() {
        return dataTitle;
    }

    public String getFieldIdX() {
        return fieldIdX;
    }

    public String getFieldIdY() {
        return fieldIdY;
    }

    public GroupByClause getGroupByClause() {
        return groupByClause;
    }

    public int getLineColor() {
        return lineColor;
    }

    public ChartUtils.ChartLineType getLineType() {
        return lineType;
    }

    public ChartUtils.ChartMarkerType getMarkerType() {
        return markerType;
    }

    /**
     * Null unless the series' search options were present and enabled.
     */
    public ServerSearchConditions getServerSearchOptions() {
        return serverSearchOptions;
    }
}
