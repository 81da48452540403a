package com.solrafen.norranex.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solrafen.norranex.config.database.DataField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One condition of a data source search: a field, a comparison, its values and the comparator
 * ("AND" or "OR") that joins it to the next item. The values are kept by name: "single" for a
 * plain comparison, "single" and "to" for RANGE, "location" ("lat,lng") and "distance" for the
 * distance comparisons.
 */
public class WhereItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String VAR_SINGLE = "single";
    public static final String VAR_TO = "to";
    public static final String VAR_LOCATION = "location";
    public static final String VAR_DISTANCE = "distance";

    private DataField field;
    private AdvancedSearchCondition condition = AdvancedSearchCondition.DEFAULT_VALUE;
    private Map<String, String> queryVars = new HashMap<>();
    private String comparator = "AND";
    private boolean required;
    private boolean serviceItem;

    /**
     * For Jackson, which reads where items back as part of stored form values.
     */
    private WhereItem() {
    }

    public WhereItem(DataField field) {
        this.field = field;
    }

    public WhereItem(DataField field, AdvancedSearchCondition condition, String value, String comparator) {
        this.field = field;
        this.condition = condition;
        this.queryVars.put(VAR_SINGLE, value);
        this.comparator = comparator;
    }

    public WhereItem(DataField field, AdvancedSearchCondition condition, Map<String, String> queryVars, String comparator) {
        this.field = field;
        this.condition = condition;
        this.queryVars = queryVars;
        this.comparator = comparator;
    }

    public String getComparator() {
        return comparator;
    }

    public AdvancedSearchCondition getCondition() {
        return condition;
    }

    public DataField getField() {
        return field;
    }

    @JsonIgnore
    public String getQuerySingleVarValue() {
        return queryVars.get(VAR_SINGLE);
    }

    public String getQueryVarValue(String name) {
        return queryVars.get(name);
    }

    public Map<String, String> getQueryVars() {
        return queryVars;
    }

    /**
     * The item as entries of the server's where clause, each
     * {"fieldId","operator","value","comparator"}. A RANGE gives one "brackets" entry holding
     * "from >= single AND to <= to"; a distance comparison gives the distance as its value and
     * the point under "location".
     */
    @JsonIgnore
    public JSONArray getWhereClauseItem() throws JSONException {
        JSONArray result = new JSONArray();
        String fieldId = field != null ? field.getId() : "";
        if (condition == AdvancedSearchCondition.RANGE) {
            JSONArray range = new JSONArray();
            range.put(makeClause(fieldId, AdvancedSearchCondition.GREATER_OR_EQUAL.getOperator(),
                    getQuerySingleVarValue(), "AND"));
            range.put(makeClause(fieldId, AdvancedSearchCondition.LESS_OR_EQUAL.getOperator(),
                    getQueryVarValue(VAR_TO), "AND"));
            JSONObject value = new JSONObject();
            value.put("where", range);
            result.put(makeClause("", "brackets", value, comparator));
        } else if (condition == AdvancedSearchCondition.WITHIN_X_MILES
                || condition == AdvancedSearchCondition.BEYOND_X_MILES) {
            JSONObject clause = makeClause(fieldId, condition.getOperator(), getQueryVarValue(VAR_DISTANCE), comparator);
            clause.put("location", getQueryVarValue(VAR_LOCATION));
            result.put(clause);
        } else {
            result.put(makeClause(fieldId, condition.getOperator(), getQuerySingleVarValue(), comparator));
        }
        return result;
    }

    private static JSONObject makeClause(String fieldId, String operator, Object value, String comparator) throws JSONException {
        JSONObject clause = new JSONObject();
        clause.put("fieldId", fieldId);
        clause.put("operator", operator);
        clause.put("value", value == null ? "" : value);
        clause.put("comparator", comparator);
        return clause;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * A service item is added by the app itself (not by the form's search options) and never
     * decides whether a search may run.
     */
    public boolean isServiceItem() {
        return serviceItem;
    }

    public void setComparator(String comparator) {
        this.comparator = comparator;
    }

    public void setCondition(AdvancedSearchCondition condition) {
        this.condition = condition;
    }

    public void setQueryVarValue(String name, String value) {
        queryVars.put(name, value);
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setServiceItem(boolean serviceItem) {
        this.serviceItem = serviceItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WhereItem whereItem = (WhereItem) o;
        return required == whereItem.required
                && serviceItem == whereItem.serviceItem
                && Objects.equals(field, whereItem.field)
                && condition == whereItem.condition
                && Objects.equals(queryVars, whereItem.queryVars)
                && Objects.equals(comparator, whereItem.comparator);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, condition, queryVars, comparator, required, serviceItem);
    }
}
