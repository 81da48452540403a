/*
 * Maps one local data-source row for ORMLite and converts its field map to and from the JSON text
 * kept in the fields column. Keys are handed out as strings. The column itself holds an integer
 * that the database generates or that is hashed from a string key.
 */
package com.solrafen.norranex.config.database.orm;

import com.j256.ormlite.field.DatabaseField;
import com.solrafen.norranex.config.database.DataSourceUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class LocalDataSourceRecord implements DataSourceRecord {

	@DatabaseField(columnName = "dataSourceId")
	private Integer dataSourceId;

	@DatabaseField(columnName = "norranexUserId")
	private Integer norranexUserId;

	@DatabaseField(columnName = "fields")
	private String fields;

	/**
	 * Generated on insert, or derived from a string key by setNorranexPrimaryKey.
	 */
	@DatabaseField(columnName = "norranexPrimaryKey", generatedId = true, allowGeneratedIdInsert = true)
	private Integer norranexPrimaryKey;

	@DatabaseField(columnName = "norranexLastUpdate")
	private Date norranexLastUpdate;

	/**
	 * Rebuilt from the JSON text on every call, so changes to the returned map are only saved once
	 * passed back through setDataMap. Each value is read with getString. A parse error is logged,
	 * and whatever was read so far is returned, which may be an empty map.
	 */
	@Override
	public Map getDataMap() {
		Map map = new HashMap();
		try {
			JSONObject json = new JSONObject(fields);
			for (Iterator iter = json.keys(); iter.hasNext(); ) {
				String key = (String) iter.next();
				String value = json.getString(key);
				map.put(key, value);
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		return map;
	}

	@Override
	public Integer getDataSourceId() {
		return dataSourceId;
	}

	@Override
	public Date getNorranexLastUpdate() {
		return norranexLastUpdate;
	}

	@Override
	public String getNorranexPrimaryKey() {
		// Null until the record is inserted or given a key.
		return norranexPrimaryKey == null ? null : String.valueOf(norranexPrimaryKey);
	}

	@Override
	public Integer getNorranexUserId() {
		return norranexUserId;
	}

	@Override
	public void setDataMap(Map dataMap) {
		// Replaces the whole stored text, and any earlier fields not in dataMap are dropped.
		JSONObject json = new JSONObject(dataMap);
		fields = json.toString();
	}

	public void setDataSourceId(Integer dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public void setNorranexLastUpdate(Date norranexLastUpdate) {
		this.norranexLastUpdate = norranexLastUpdate;
	}

	public void setNorranexPrimaryKey(String norranexPrimaryKey) {
		this.norranexPrimaryKey = DataSourceUtils.hashForStringKey(norranexPrimaryKey);
	}

	public void setNorranexUserId(Integer norranexUserId) {
		this.norranexUserId = norranexUserId;
	}
}
