package com.solrafen.norranex.config.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.ServerSortConditions;
import com.solrafen.norranex.config.database.SortOption;

/**
 * Reads the sort options a list, chart or calculated field sends with its data source queries.
 */
public abstract class ServerSortConditionsParser {

    /**
     * Accepts {"isAlwaysApply": bool, "sortOptions": [...]} or the array of options alone. Each
     * option is {"fieldId", "sortType"}; a missing sort type is ascending. Configured options are
     * checked, so they take part in queries. Null or JSON null gives empty conditions.
     */
    public static ServerSortConditions parseServerSortConditions(JsonElement json) {
        ServerSortConditions conditions = new ServerSortConditions();
        if (json == null || json.isJsonNull()) {
            return conditions;
        }
        JsonArray options = null;
        if (json.isJsonArray()) {
            options = json.getAsJsonArray();
        } else if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            JsonElement alwaysApply = object.get("isAlwaysApply");
            conditions.alwaysApplyServerSortOptions = alwaysApply != null && !alwaysApply.isJsonNull() && alwaysApply.getAsBoolean();
            JsonElement sortOptions = object.get("sortOptions");
            if (sortOptions != null && sortOptions.isJsonArray()) {
                options = sortOptions.getAsJsonArray();
            }
        }
        if (options != null) {
            for (JsonElement element : options) {
                JsonObject option = element.getAsJsonObject();
                SortOption sortOption = new SortOption();
                sortOption.setFieldId(option.get("fieldId").getAsString());
                JsonElement sortType = option.get("sortType");
                if (sortType != null && !sortType.isJsonNull()
                        && SortOption.DESC_SORT_TYPE.equalsIgnoreCase(sortType.getAsString())) {
                    sortOption.setSortType(SortOption.DESC_SORT_TYPE);
                }
                sortOption.setChecked(true);
                conditions.serverSortOptions.add(sortOption);
            }
        }
        return conditions;
    }
}
