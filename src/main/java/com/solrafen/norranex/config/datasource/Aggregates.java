/*
 * Holds aggregate functions keyed by their derived field name. They are parsed from a Gson JSON
 * array of strings and written back out as an org.json object under the "functions" key. Equality
 * and hashing depend only on that map.
 */
package com.solrafen.norranex.config.datasource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aggregates implements Serializable {

    private static final long serialVersionUID = -4494197448788379846L;

    private static final String FUNCTIONS_KEY = "functions";

    private Map<String, AggregateFunction> aggregateFunctions;

    /**
     * If the input is null or not an array, the map stays null. Otherwise each string is parsed
     * and stored under getFieldName(), which is the type value, an underscore and the affected
     * field, so entries with the same key keep only the last one. Unparseable strings become NONE
     * with no field and therefore share one key.
     */
    public static Aggregates parseAggregates(JsonElement from) {
        Aggregates aggregates = new Aggregates();
        if (from != null && from.isJsonArray()) {
            JsonArray array = from.getAsJsonArray();
            Map<String, AggregateFunction> result = new HashMap<String, AggregateFunction>();
            for (int i = 0; i < array.size(); i++) {
                AggregateFunction function = AggregateFunction.fromString(array.get(i).getAsString());
                result.put(function.getFieldName(), function);
            }
            aggregates.setAggregateFunctions(result);
        }

        return aggregates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Aggregates)) return false;

        Aggregates that = (Aggregates) o;

        return !(aggregateFunctions != null ? !aggregateFunctions.equals(that.aggregateFunctions)
                : that.aggregateFunctions != null);

    }

    public Map<String, AggregateFunction> getAggregateFunctions() {
        return aggregateFunctions;
    }

    @Override
    public int hashCode() {
        // A null map hashes to 31, consistent with equals treating two null maps as equal.
        return 31 + (getAggregateFunctions() != null ? getAggregateFunctions().hashCode() : 0);
    }

    public void setAggregateFunctions(Map<String, AggregateFunction> aggregateFunctions) {
        this.aggregateFunctions = aggregateFunctions;
    }

    /**
     * A null or empty map yields an empty object with no functions key. The entries follow HashMap
     * iteration order rather than input order, and each is written through
     * AggregateFunction.toString.
     */
    public JSONObject toJsonAggregateFunctions() throws JSONException {
        JSONObject aggregates = new JSONObject();
        if (getAggregateFunctions() != null && !getAggregateFunctions().isEmpty()) {
            JSONArray aggregateFunctions = new JSONArray();
            for (Map.Entry<String, AggregateFunction> aggregateEntry : getAggregateFunctions().entrySet()) {
                aggregateFunctions.put(aggregateEntry.getValue().toString());
            }
            aggregates.put(FUNCTIONS_KEY, aggregateFunctions);
        }
        return aggregates;
    }
}
