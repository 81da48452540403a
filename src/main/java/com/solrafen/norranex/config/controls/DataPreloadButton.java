/*
 * Configures a button that preloads records from a list of data sources, read once from JSON in
 * the constructor. It collects the data source ids and, in offline mode, separate online and
 * offline icon paths. It also builds per-data-source server search conditions from
 * "comboSearchFilter". getServerSearchOption then re-keys those conditions by the string form of
 * each id for the server filter interface.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.parsers.ServerSearchConditionsParser;
import com.solrafen.norranex.interfaces.ServerFilteredControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPreloadButton extends NorranexButton implements ServerFilteredControl {

    /**
     * JSON keys read by parseFromJson; OFFLINE_MODE is the "dataPreloadType" value that turns
     * offline mode on.
     */
    private static String OFFLINE_MODE = "offline_mode";
    private static String ONLINE_IMAGE = "onlineImageIcon";
    private static String OFFLINE_IMAGE = "offlineImageIcon";
    private static String DATA_PRELOAD_TYPE = "dataPreloadType";
    private static String SEARCH_FILTERS = "comboSearchFilter";

    private boolean hasOfflineMode = false;
    /**
     * Holds Integer data source ids in the order of the "dataSources" array; duplicates are kept.
     */
    private List dataSources = new ArrayList<>();
    private String offlineImagePath;
    private String onlineImagePath;
    /**
     * Maps an Integer data source id to its ServerSearchConditions; stays null when the JSON has
     * no "comboSearchFilter" key.
     */
    private Map dsFilteredOptions;

    public DataPreloadButton(Control originControl, JsonObject jsonObject, Config config) {
        super(originControl);
        parseFromJson(jsonObject, config);
    }

    private void parseFromJson(JsonObject json, Config config) {
        if (json.has(DATA_PRELOAD_TYPE)) {
            // Image paths are read only in offline mode and otherwise stay null; both image keys
            // must then be present, as get returns null for a missing key.
            if (OFFLINE_MODE.equals(json.get(DATA_PRELOAD_TYPE).getAsString())) {
                hasOfflineMode = true;
                offlineImagePath = json.get(OFFLINE_IMAGE).getAsString();
                onlineImagePath = json.get(ONLINE_IMAGE).getAsString();
            }
        }
        // The "dataSources" array must be present, since it is iterated directly, and each element
        // must be an object with an integer "id".
        JsonArray jsonElements = json.getAsJsonArray("dataSources");
        for (JsonElement item : jsonElements) {
            int dsId = item.getAsJsonObject().get("id").getAsInt();
            dataSources.add(dsId);
        }
        if (json.has(SEARCH_FILTERS)) {
            JsonArray dsJson = json.getAsJsonArray(SEARCH_FILTERS);
            dsFilteredOptions = new HashMap<>(dsJson.size());
            for (JsonElement element : dsJson) {
                int dsId = element.getAsJsonObject().get("dataSourceId").getAsInt();
                // Each listed data source gets an entry; without enabled search options it maps to
                // a fresh empty conditions object rather than being left out.
                ServerSearchConditions searchConditions = new ServerSearchConditions();
                JsonElement searchOptions = element.getAsJsonObject().get("listSearchOptions");
                JsonObject serverCondition = searchOptions != null && !searchOptions.isJsonNull() ? searchOptions.getAsJsonObject() : null;
                if (serverCondition != null) {
                    DataSource dataSource = config.getDataSourceById(dsId);
                    boolean enabledSearch = serverCondition.has("isEnabled") && serverCondition.get("isEnabled").getAsBoolean();
                    if (enabledSearch) {
                        searchConditions = ServerSearchConditionsParser.parseServerConditions(serverCondition, dataSource);
                    }
                }
                // A repeated "dataSourceId" overwrites the earlier entry, so the last one in the
                // array wins.
                dsFilteredOptions.put(dsId, searchConditions);

            }
        }
    }

    public List getDataSources() {
        return dataSources;
    }

    public Map getDsFilteredOptions() {
        return dsFilteredOptions;
    }

    public String getOfflineImagePath() {
        return offlineImagePath;
    }

    public String getOnlineImagePath() {
        return onlineImagePath;
    }

    @Override
    public Map getServerSearchOption() {
        // Builds a new map on each call, so changing the result leaves dsFilteredOptions alone.
        // For example, entry 12 -> conditions becomes "12" -> the same conditions object. With no
        // filters the map is empty.
        Map optionForColumns = new HashMap();
        if (dsFilteredOptions != null && !dsFilteredOptions.isEmpty()) {
            for (Object key : dsFilteredOptions.entrySet()) {
                Map.Entry entry = (Map.Entry) key;
                optionForColumns.put(String.valueOf(entry.getKey()), (ServerSearchConditions) entry.getValue());
            }
        }
        return optionForColumns;
    }

    public boolean hasOfflineMode() {
        return hasOfflineMode;
    }
}
