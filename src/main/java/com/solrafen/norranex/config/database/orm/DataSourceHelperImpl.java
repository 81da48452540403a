package com.solrafen.norranex.config.database.orm;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Row storage behind a LocalImplementation: the local data sources, or the shadow copy of remote
 * ones.
 */
public interface DataSourceHelperImpl {

	/**
	 * Returns the primary key given to the new row.
	 */
	String add(int dataSourceId, int norranexUserId, Map dataMap) throws SQLException;

	<T> T callBatchTasks(BatchCallable<T> batchCallable) throws SQLException;

	/**
	 * Removes the rows of every data source.
	 */
	void clearAll() throws SQLException;

	void close();

	void remove(int dataSourceId, List<String> norranexPrimaryKeyList) throws SQLException;

	List select(int dataSourceId);

	/**
	 * Merges dataMap into the stored row's values; throws when there is no such row.
	 */
	DataSourceRecord update(int dataSourceId, int norranexUserId, String norranexPrimaryKey, Map dataMap) throws SQLException;

	void updateOrCreate(int dataSourceId, int norranexUserId, String norranexPrimaryKey, Map dataMap) throws SQLException;
}
