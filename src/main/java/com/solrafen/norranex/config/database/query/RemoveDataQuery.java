/*
 * Builds delete queries for a data source. Each factory looks the data source up in the global
 * application config, turns the given key or field values into EQUALS where items, and stores them
 * as the query's where items. toJson then marks the serialized query as a delete.
 */
package com.solrafen.norranex.config.database.query;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveDataQuery extends DataQueryWithWhere {
	
	private static final long serialVersionUID = -5900260107617049379L;

	public RemoveDataQuery() {
		
	}
	
	public RemoveDataQuery(DataQueryWithWhere queryWithWhere) {
		super(queryWithWhere);
	}
	
	public static RemoveDataQuery create(int dataSourceId, String primaryValue) {
		RemoveDataQuery query = new RemoveDataQuery();
		query.setDataSourceId(dataSourceId);
		// The data source is needed only to find the primary key field that the single where item
		// filters on.
		DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);
		WhereItem primaryWhere = new WhereItem(ds.getPrimaryKeyField());
		// The value is bound under the "single" query variable, the same name every factory here
		// and SelectDataQuery use for a one-value condition.
		primaryWhere.setQueryVarValue("single", primaryValue);
		primaryWhere.setCondition(AdvancedSearchCondition.EQUALS);
		query.setWhereItems(Collections.singletonList(primaryWhere));
		return query;
	}
	
	/**
	 * @param dataSourceId
	 * @param childFieldId - field name in target data source
	 * @param childFieldValue - parent primary key value
	 */
	public static RemoveDataQuery createForChildren(int dataSourceId, String childFieldId, String childFieldValue) {
		RemoveDataQuery query = new RemoveDataQuery();
		query.setDataSourceId(dataSourceId);
		DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);
		// Unlike create, the filter field is chosen by id, so every row whose child field holds
		// the parent key matches and is deleted.
		WhereItem fieldWhere = new WhereItem(ds.getFieldById(childFieldId));
		fieldWhere.setQueryVarValue("single", childFieldValue);
		fieldWhere.setCondition(AdvancedSearchCondition.EQUALS);
		query.setWhereItems(Collections.singletonList(fieldWhere));
		return query;
	}
	/**
	 * Each value adds its own EQUALS item joined by OR, so a row matching any value is deleted; an
	 * empty list is rejected, since a delete without where items would match every row.
	 */
	public static RemoveDataQuery createForValues(int dataSourceId, String fieldId, List<String> values) {
		if (values.isEmpty()) {
			throw new IllegalArgumentException("values must not be empty");
		}
		RemoveDataQuery query = new RemoveDataQuery();
		query.setDataSourceId(dataSourceId);
		DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);
		List<WhereItem> allWhere = new ArrayList<WhereItem>();
		for(String value : values) {
			// Each value gets its own WhereItem object. For example, values [a, b] give two items,
			// field = a and field = b, both with the OR comparator.
			WhereItem primaryWhere = new WhereItem(ds.getFieldById(fieldId));
			primaryWhere.setQueryVarValue("single", value);
			primaryWhere.setCondition(AdvancedSearchCondition.EQUALS);
			primaryWhere.setComparator("OR");
			allWhere.add(primaryWhere);
		}
		query.setWhereItems(allWhere);
		return query;
	}

	@Override
	protected void toJson(JSONObject json) throws JSONException {
		// The parent's fields are written first, and then this subclass adds its own operation
		// key.
		super.toJson(json);
		json.put("operation", "delete");
	}
}
