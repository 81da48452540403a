package com.solrafen.norranex.config.database.orm;

import java.util.Date;
import java.util.Map;

/**
 * One stored row of a data source: its field values by name, and the bookkeeping columns kept
 * beside them.
 */
public interface DataSourceRecord {

	Map<String, String> getDataMap();

	void setDataMap(Map<String, String> dataMap);

	Integer getDataSourceId();

	Date getNorranexLastUpdate();

	String getNorranexPrimaryKey();

	Integer getNorranexUserId();
}
