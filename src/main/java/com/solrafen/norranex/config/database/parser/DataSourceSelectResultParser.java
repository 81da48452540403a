/*
 * Turns a data source's JSON response text into a DataSourceSelectResult. parseDsResponse handles
 * list responses, whose "list" object carries a total and one or many items. Any response without
 * "list" goes to parseSingleValueResponse, which reads a lone aggregate value from "result". In
 * both paths each DatasourceItem produced gets the data source id, and field values are turned
 * into item values by the adapter classes.
 */
package com.solrafen.norranex.config.database.parser;

import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.JsonResponseParser;
import com.solrafen.norranex.config.database.adapter.DatasourceItemAdapter;
import com.solrafen.norranex.config.database.adapter.DsValueAdapter;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.datasource.AggregateFunction;
import com.solrafen.norranex.config.datasource.Aggregates;
import com.solrafen.norranex.config.datasource.DataSourceEnums.AggregateFunctionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataSourceSelectResultParser {

    /**
     * For a list response, the total comes from list.total. Each item's keys are passed one by one
     * to both DatasourceItemAdapter fill methods, so one field can feed the plain values and the
     * aggregates alike.
     */
    public static DataSourceSelectResult parseDsResponse(DataSource dataSource, String responseString, Aggregates aggregates, AggregateFunction aggregateFunction) throws JSONException {
        DataSourceSelectResult selectResult = new DataSourceSelectResult();

        JSONObject dsResponse = new JSONObject(responseString);
        // The single-value path parses the same string again rather than reusing dsResponse.
        if (!dsResponse.has("list")) {
            return parseSingleValueResponse(dataSource, responseString, aggregateFunction);
        }
        JSONObject listData = dsResponse.getJSONObject("list");
        // total is read as a string and then parsed, so a non-numeric total raises
        // NumberFormatException.
        selectResult.setTotal(Integer.parseInt(listData.getString("total")));

        if (listData.isNull("item")) {
            selectResult.setSuccess(false);
            return selectResult;
        }
        //Normal response
        selectResult.setSuccess(true);
        JSONArray items;
        Object item = listData.get("item");
        // One item may arrive as a bare object and several as an array; wrapping the object, e.g.
        // {"a":"1"} into [{"a":"1"}], lets one loop cover both.
        if (item instanceof JSONObject) {
            items = new JSONArray();
            items.put(item);
        } else {
            items = (JSONArray) item;
        }

        List<DatasourceItem> resultItems = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject itemJson = items.getJSONObject(i);
            DatasourceItem datasourceItem = new DatasourceItem();
            datasourceItem.setDataSourceId(dataSource.getId());

            Iterator<String> fieldNames = itemJson.keys();
            while (fieldNames.hasNext()) {
                String fieldId = fieldNames.next();
                // Every value is read with getString, so the adapters receive text whatever the
                // field type.
                String fieldValue = itemJson.getString(fieldId);
                DatasourceItemAdapter.fillDataSourceItem(dataSource, datasourceItem, fieldId, fieldValue);
                DatasourceItemAdapter
                        .fillAggregateDataSourceItem(dataSource, datasourceItem, aggregates, fieldId, fieldValue);
            }

            resultItems.add(datasourceItem);
        }
        selectResult.setItems(resultItems);

        return selectResult;
    }

    /**
     * Reads result.value, derives the error code from it and stores that code, which is what
     * DataSourceSelectResult.isSuccess reports. Only code 0 with a value other than "_nodata_"
     * yields one item and a total of 1; anything else leaves the item list empty and the total 0.
     */
    private static DataSourceSelectResult parseSingleValueResponse(DataSource dataSource, String responseString, AggregateFunction aggregateFunction) throws JSONException {
        DataSourceSelectResult selectResult = new DataSourceSelectResult();

        JSONObject valueObject = new JSONObject(responseString);
        JSONObject resultObject = valueObject.getJSONObject("result");
        String resultValue = resultObject.getString("value");
        String field="result";
        DatasourceItem datasourceItem = new DatasourceItem();
        int responseCode = JsonResponseParser.parseErrorCode(resultValue);
        selectResult.setErrorCode(responseCode);
        datasourceItem.setDataSourceId(dataSource.getId());

        if (responseCode == 0 && !"_nodata_".equals(resultValue)){
            selectResult.setTotal(1);
            AggregateFunctionType functionType = aggregateFunction.getFunctionType();
            // COUNT, AVG and SUM values are stored under the key "result"; any other function
            // stores its value under the field it aggregates, typed by
            // aggregateFunction.getFieldType. aggregateFunction is dereferenced only on this
            // success path.
            if (AggregateFunctionType.COUNT.equals(functionType) || AggregateFunctionType.AVG.equals(functionType) || AggregateFunctionType.SUM.equals(functionType)) {
                field = "result";
            } else {
                field = aggregateFunction.getAffectedField();
            }
            DsValue dsValue = DsValueAdapter.createSValueForField(
                    aggregateFunction.getFieldType(dataSource), field, resultValue);
            datasourceItem.getValues().put(field, dsValue);
            // Adding through getItems works because the result's constructor always creates an
            // item list.
            selectResult.getItems().add(datasourceItem);
        } else {
            selectResult.setTotal(0);
        }

        return selectResult;
    }
}
