/*
 * Holds the field-to-value map for an add-data command and writes it to JSON as a "setClause"
 * object next to the base query's data source id. The map is transient and is written and read by
 * hand as a HashMap, so whatever Map the caller set goes through Java serialization as a plain
 * HashMap.
 */
package com.solrafen.norranex.config.database.query;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query for the AddData command.
 */
public class AddDataQuery extends DataQueryBase {

    private static final long serialVersionUID = 6839016474159726651L;
    /**
     * Mapping of fieldIds and their values for addData operation.
     */
    private transient Map<String, String> values;

    public AddDataQuery() {
    }

    /**
     * The copy shares the same values map with q, so changes made through either query show in
     * both.
     */
    public AddDataQuery(AddDataQuery q) {
        super(q);
        values = q.values;
    }

    public static AddDataQuery create(int dataSourceId, Map<String, String> queryAttributes) {
        AddDataQuery query = new AddDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setValues(queryAttributes);
        return query;
    }

    /**
     * Each entry becomes one JSON key, e.g. {"title":"x"} gives a setClause of {"title":"x"};
     * values must be set, since the loop walks getValues() directly.
     */
    private JSONObject getSetClause() throws JSONException {
        JSONObject setClause = new JSONObject();
        for (Map.Entry<String, String> entry : getValues().entrySet()) {
            setClause.put(entry.getKey(), entry.getValue());
        }
        return setClause;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"}) Map<String, String> values0 = (HashMap<String, String>) in.readObject();
        values = new HashMap<String, String>();
        values.putAll(values0);
    }

    /**
     * values must be non-null here because putAll needs a map; copying into a HashMap keeps the
     * stream content matching the HashMap cast in readObject.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        Map<String, String> values0 = new HashMap<String, String>();
        values0.putAll(values);
        out.writeObject(values0);
    }

    public Map<String, String> getValues() {
        return values;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }

    /**
     * Calling super first adds "datasourceId", so the result holds both keys, e.g.
     * {"datasourceId":5,"setClause":{...}}.
     */
    @Override protected void toJson(JSONObject json) throws JSONException {
        super.toJson(json);
        json.put("setClause", getSetClause());
    }

    @Override
    public String toString() {
        return "AddDataQuery{" +
                "values=" + (values != null ? values.toString() : "null") +
                "} " + super.toString();
    }

}
