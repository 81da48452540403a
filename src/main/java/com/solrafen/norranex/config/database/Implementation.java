/*
 * Defines the operations a data source backend offers: add, remove, update and select of records.
 * Each is available through a query object or through a data source id with plain field-to-value
 * maps, plus a packed request that sends several keyed queries at once. Every method may throw
 * IOException, so callers must handle I/O failures.
 */
package com.solrafen.norranex.config.database;

import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataQueryBase;
import com.solrafen.norranex.config.database.query.DataSourceAddResult;
import com.solrafen.norranex.config.database.query.DataSourcePackedRequestResult;
import com.solrafen.norranex.config.database.query.DataSourceRemoveResult;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.DataSourceUpdateResult;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;

import java.io.IOException;
import java.util.Map;

interface Implementation {
    DataSourceAddResult add(int dataSourceID, Map<String, String> fieldsAndvalues) throws IOException;
    DataSourceAddResult add(AddDataQuery addQuery) throws IOException;
    /**
     * The map keys name each query; the parser of a packed response uses the same keys to find
     * each query's result.
     */
    DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> queriesMap) throws IOException;
    DataSourceRemoveResult remove(int dataSourceId, String primaryKeyValue) throws IOException;
    DataSourceRemoveResult remove(RemoveDataQuery removeDataQuery) throws IOException;
    DataSourceRemoveResult removeAll(int dataSourceId, String primaryKeyFieldName, String primaryKeyValue) throws IOException;
    DataSourceSelectResult select(SelectDataQuery selectDataQuery) throws IOException;
    DataSourceUpdateResult update(UpdateDataQuery updateQuery) throws IOException;
    DataSourceUpdateResult update(Integer dataSourceId, String primaryKey, Map<String, String> fieldAndValues) throws IOException;
}
