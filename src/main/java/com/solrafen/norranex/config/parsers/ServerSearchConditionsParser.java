package com.solrafen.norranex.config.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.datasource.SearchFilterMode;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the search conditions a control applies to its data source queries.
 */
public abstract class ServerSearchConditionsParser {

    private static final String[] VALUE_KEYS = {WhereItem.VAR_TO, WhereItem.VAR_LOCATION,
            WhereItem.VAR_DISTANCE, "distanceUnit"};

    /**
     * Reads {"isAlwaysApply", "searchFilterMode", "searchConditions": [...]} (the filter mode by
     * its constant name, case and underscores ignored). Each condition is
     * {"fieldId", "operator", "value", "comparator", "isRequired", "isServiceItem"} with "to",
     * "location", "distance" and "distanceUnit" where its operator needs them (a range keeps its
     * start, "value", also as "from"); "(" and ")" open
     * and close a group. The value may be literal text or a "<controlId>" placeholder. A field
     * the data source does not have becomes a text field of that id.
     */
    public static ServerSearchConditions parseServerConditions(JsonElement json, DataSource dataSource) {
        ServerSearchConditions conditions = new ServerSearchConditions();
        List<WhereItem> whereItems = new ArrayList<>();
        conditions.setWhereItems(whereItems);
        if (json == null || !json.isJsonObject()) {
            return conditions;
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement alwaysApply = object.get("isAlwaysApply");
        conditions.isAlwaysApply = alwaysApply != null && !alwaysApply.isJsonNull() && alwaysApply.getAsBoolean();
        JsonElement mode = object.get("searchFilterMode");
        if (mode != null && !mode.isJsonNull()) {
            conditions.setSearchFilterMode(parseSearchFilterMode(mode.getAsString()));
        }
        JsonElement items = object.get("searchConditions");
        if (items != null && items.isJsonArray()) {
            JsonArray array = items.getAsJsonArray();
            for (JsonElement element : array) {
                whereItems.add(parseWhereItem(element.getAsJsonObject(), dataSource));
            }
        }
        return conditions;
    }

    /**
     * An unknown mode gives ALL_NOT_REQUIRED, which lets the search always run.
     */
    static SearchFilterMode parseSearchFilterMode(String value) {
        String name = value.replace("_", "").replace(" ", "");
        for (SearchFilterMode mode : SearchFilterMode.values()) {
            if (mode.name().replace("_", "").equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return SearchFilterMode.ALL_NOT_REQUIRED;
    }

    private static WhereItem parseWhereItem(JsonObject json, DataSource dataSource) {
        String operator = getString(json, "operator");
        String comparator = getString(json, "comparator");
        if (comparator == null) {
            comparator = "AND";
        }
        if (AdvancedSearchCondition.LEFT_BRACKET.getOperator().equals(operator)
                || AdvancedSearchCondition.RIGHT_BRACKET.getOperator().equals(operator)) {
            AdvancedSearchCondition bracket = AdvancedSearchCondition.LEFT_BRACKET.getOperator().equals(operator)
                    ? AdvancedSearchCondition.LEFT_BRACKET : AdvancedSearchCondition.RIGHT_BRACKET;
            WhereItem item = new WhereItem(new DataField());
            item.setCondition(bracket);
            item.setComparator(comparator);
            return item;
        }
        DataField field = getField(getString(json, "fieldId"), dataSource);
        Map<String, String> queryVars = new HashMap<>();
        String value = getString(json, "value");
        queryVars.put(WhereItem.VAR_SINGLE, value != null ? value : "");
        for (String key : VALUE_KEYS) {
            String varValue = getString(json, key);
            if (varValue != null) {
                queryVars.put(key, varValue);
            }
        }
        AdvancedSearchCondition condition = AdvancedSearchCondition.fromServerOperator(operator, field);
        if (condition == AdvancedSearchCondition.RANGE) {
            // the local numeric comparison reads the start of a range as "from"
            queryVars.put("from", queryVars.get(WhereItem.VAR_SINGLE));
        }
        WhereItem item = new WhereItem(field, condition, queryVars, comparator);
        item.setRequired(getFlag(json, "isRequired"));
        item.setServiceItem(getFlag(json, "isServiceItem"));
        return item;
    }

    private static DataField getField(String fieldId, DataSource dataSource) {
        DataField field = dataSource != null ? dataSource.getFieldById(fieldId) : null;
        if (field == null) {
            field = new DataField();
            field.setId(fieldId);
            field.setFieldType("text");
        }
        return field;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean getFlag(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }
}
