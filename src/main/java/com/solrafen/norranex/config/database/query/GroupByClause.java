/*
 * Group-by clause of a query, built from a Gson array of field id strings resolved against a data
 * source and written back as {"fields":[ids]}. Equality and hashing both follow the ordered field
 * list.
 */
package com.solrafen.norranex.config.database.query;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupByClause implements Serializable {

    private static final long serialVersionUID = 8691600223726672832L;

    private static final String FIELDS_KEY = "fields";

    private List<DataField> fields;

    /**
     * A null or non-array element gives a clause whose field list is null. Each id is resolved
     * through dataSource.getFieldById and kept in array order.
     */
    public static GroupByClause parseGroupBy(JsonElement groupByJson, DataSource dataSource) {
        GroupByClause groupByClause = new GroupByClause();
        if (groupByJson == null || !groupByJson.isJsonArray()) {
            return groupByClause;
        }

        JsonArray jsonArray = groupByJson.getAsJsonArray();

        List<DataField> fields = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String fieldId = jsonArray.get(i).getAsString();
            fields.add(dataSource.getFieldById(fieldId));
        }

        groupByClause.setFields(fields);
        return groupByClause;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupByClause)) return false;

        GroupByClause that = (GroupByClause) o;

        if (fields != null ? !fields.equals(that.fields) : that.fields != null) return false;

        return true;
    }

    public List<DataField> getFields() {
        return fields;
    }

    @Override
    public int hashCode() {
        // Mirrors List.hashCode and adds 31, so clauses that are equal by equals hash alike. For
        // example, one field with hash 7 gives h = 31*1+7 = 38 and a result of 69, an empty list
        // gives 32, and a null list gives 31.
        int h = 1;
        if (this.getFields() != null) {
            for (DataField f : this.getFields()) {
                h = 31 * h + (f.hashCode());
            }
            return 31 + h;
        } else {
            return 31;
        }
    }

    public void setFields(List<DataField> fields) {
        this.fields = fields;
    }

    public JSONObject toJsonGroupBy() throws JSONException {
        JSONObject result = new JSONObject();

        // An empty list gives an empty object {}. The list must be set, since isEmpty is called on
        // it directly, so a clause parsed from a non-array needs setFields before this is called.
        if (!getFields().isEmpty()) {
            JSONArray fields = new JSONArray();
            for (DataField f : getFields()) {
                fields.put(f.getId());
            }
            result.put(FIELDS_KEY, fields);
        }

        return result;
    }

}
