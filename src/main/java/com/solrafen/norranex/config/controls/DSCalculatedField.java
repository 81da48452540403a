/*
 * Builds a calculated field bound to a data source from its JSON config. The constructor lets the
 * parent parse first, then reads the aggregate formula, data source id, field id, sort options and
 * optional search options. Search conditions and request parameters are looked up against the data
 * source that config returns for the parsed id, so the id must be read before them. The resulting
 * search conditions reach the server filter interface as a one-entry map.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.ServerSortConditions;
import com.solrafen.norranex.config.datasource.AggregateFunction;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.parsers.ServerRequestParamParser;
import com.solrafen.norranex.config.parsers.ServerSearchConditionsParser;
import com.solrafen.norranex.config.parsers.ServerSortConditionsParser;
import com.solrafen.norranex.interfaces.ServerFilteredControl;

import java.util.Collections;
import java.util.Map;

public class DSCalculatedField extends CalculatedField implements ServerFilteredControl {

    // base data
    private transient AggregateFunction aggregateFunction;
    /**
     * Stays 0 when the JSON has no "dataSourceId" key.
     */
    private int dataSourceId;
    // options for list of datasource items
    private transient ServerSortConditions serverSortOptions = new ServerSortConditions();
    private transient ServerSearchConditions serverSearchOptions = new ServerSearchConditions();


    public DSCalculatedField(NorranexButton parent, JsonObject json, Config config) {
        super(parent, json, config);
        // Field initializers have already run by this point, so the default sort and search
        // conditions exist and are replaced here only where the JSON supplies values.
        parseFromJson(json, config);

    }

    private void parseFromJson(JsonObject json, Config config) {
        // A missing "formula" key falls back to AggregateFunction.none() instead of leaving the
        // field null.
        if (json.get("formula") != null) {
            aggregateFunction = AggregateFunction.fromString(json.get("formula").getAsString());
        } else {
            aggregateFunction = AggregateFunction.none();
        }
        // Must come before the search-option parsing below, which looks up the data source through
        // getDataSourceId().
        if (json.get("dataSourceId") != null) {
            dataSourceId = json.get("dataSourceId").getAsInt();
        }
        if (json.get("fieldId") != null) {
            FieldId field = FieldId.parseFromJson(json, "fieldId");
            setFieldId(field);
        }
        setTypeCalculatedField(DataType.DATASOURCE);
        // Always replaces the default sort conditions; Gson's get returns null for an absent key,
        // so the parser then receives null.
        serverSortOptions = ServerSortConditionsParser.parseServerSortConditions(json.get("listSortOptions"));
        JsonElement listSearchOptions = json.get("listSearchOptions");
        // A missing or JSON-null "listSearchOptions" keeps the default empty search conditions and
        // sets no request params.
        if (listSearchOptions != null && !listSearchOptions.isJsonNull()) {
            parseSearchOptions(listSearchOptions, config);
            // Request params are set even when search is disabled, and then land on the default
            // conditions object, because parseSearchOptions replaces it only when "isEnabled" is
            // true.
            serverSearchOptions.setRequestParams(ServerRequestParamParser.parseRequestParams(listSearchOptions.getAsJsonObject(),
                    config.getDataSourceById(getDataSourceId())));
        }

    }


    private void parseSearchOptions(JsonElement listSearchOption, Config config) {
        JsonObject json = listSearchOption.getAsJsonObject();
        // Search counts as enabled only when "isEnabled" exists and is true; otherwise the
        // existing conditions stay.
        boolean enabledSearch = json.get("isEnabled") != null && json.get("isEnabled").getAsBoolean();
        if (enabledSearch) {
            serverSearchOptions = ServerSearchConditionsParser.parseServerConditions(listSearchOption, config.getDataSourceById(getDataSourceId()));
        }
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    @Override
    public String getPaymentFieldType() {
        return "_dontuse_";
    }

    @Override
    public Map getServerSearchOption() {
        // Wraps the single conditions object in an immutable one-entry map under the literal key
        // "null", since this control has no per-data-source keys.
        return Collections.singletonMap("null", serverSearchOptions);
    }


    public ServerSortConditions getServerSortOptions() {
        return serverSortOptions;
    }
}
