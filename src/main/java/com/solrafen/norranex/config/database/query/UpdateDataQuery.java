/*
 * Builds update queries: the factory limits the update to one row through an EQUALS where item on
 * the primary key and stores a map of field values to set. The map is serialized by hand, and
 * toJson writes it as a setClause string.
 */
package com.solrafen.norranex.config.database.query;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DataSource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDataQuery extends DataQueryWithWhere {
	
	private static final long serialVersionUID = 6475776185797961266L;
	
	// transient, serialized manually in readObject/writeObject as a HashMap
	private transient Map<String, String> newValues;

	public static UpdateDataQuery create(int dataSourceId, String primaryValue, Map<String, String> newValues) {
		UpdateDataQuery query = new UpdateDataQuery();
		query.setDataSourceId(dataSourceId);
		DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);
		WhereItem primaryWhere = new WhereItem(ds.getPrimaryKeyField());
		primaryWhere.setQueryVarValue("single", primaryValue);
		primaryWhere.setCondition(AdvancedSearchCondition.EQUALS);
		query.setWhereItems(Collections.singletonList(primaryWhere));
		query.setNewValues(newValues);
		return query;
	}
	
	/**
	 * Reads the map right after the default fields, in the same order writeObject wrote them, and
	 * copies it into a new HashMap.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		@SuppressWarnings("unchecked")
		HashMap<String, String> newValues2 = (HashMap<String, String>) in.readObject();
		newValues = new HashMap<String, String>();
		newValues.putAll(newValues2);
	}
	
	/**
	 * Copying into a HashMap means whatever Map type was set is written as a HashMap. putAll
	 * throws NullPointerException if newValues is null, so the map must be set before serializing.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		HashMap<String, String> newValuesObject = new HashMap<String, String>();
		newValuesObject.putAll(newValues);
		out.writeObject(newValuesObject);
	}
	
	public Map<String, String> getNewValues() {
		return newValues;
	}
	
	public void setNewValues(Map<String, String> newValues) {
		this.newValues = newValues;
	}

	@Override
	protected void toJson(JSONObject json) throws JSONException {
		super.toJson(json);
		json.put("operation", "update");
		// setClause holds text, not a nested object: a map {name=x} gives the string {"name":"x"}.
		json.put("setClause", new JSONObject(getNewValues()).toString());
	}
}
