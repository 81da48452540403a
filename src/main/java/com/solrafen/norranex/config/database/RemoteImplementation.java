/*
 * Sends each data source operation to the server through the shared requestor, then keeps two
 * local copies in step with it: an in-memory cache of select results and a local implementation
 * that mirrors server rows. Each write sends its query first. Only if that call returns does the
 * write drop every cached result for the data source id and replay the change into the mirror. A
 * read uses the cache only when the query allows it. A successful non-aggregate select also
 * refreshes the mirror and the stored total row count. Failures from the requestor are mostly
 * rethrown wrapped in IOException.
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
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.network.NewNorranexRequestor;
import com.solrafen.norranex.network.exceptions.NorranexClientException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import timber.log.Timber;

class RemoteImplementation implements Implementation {

    /**
     * Select results keyed by query; every write clears all entries of the touched data source id
     * rather than patching them.
     */
    private final DataSourceCache cache;
    /**
     * Holds the total row count per data source id, written only by successful non-aggregate
     * selects.
     */
    private final DataSourceRowCountStorage totalRowsStorage;

    /**
     * Taken from the shared requestor instance at construction, so every instance talks through
     * one network client.
     */
    private NewNorranexRequestor requestor;
    /**
     * Local mirror of server rows; it receives each successful write and each fetched
     * non-aggregate select result.
     */
    private LocalImplementation cachedImplementation;

    RemoteImplementation(LocalImplementation cachedImplementation, DataSourceCache cache, DataSourceRowCountStorage totalRowsStorage) {
        this.cache = cache;
        this.totalRowsStorage = totalRowsStorage;
        requestor = NewNorranexRequestor.getSharedInstance();
        this.cachedImplementation = cachedImplementation;
    }

    /**
     * Hands the fetched rows to the mirror so it holds what the server last returned.
     */
    private void putToShadowCopy(DataSourceSelectResult dataSourceSelectResult) throws IOException {
        cachedImplementation.putToShadowCopy(dataSourceSelectResult);
    }

    @Override
    public DataSourceAddResult add(int dataSourceId, Map<String, String> values) throws IOException {
        return add(AddDataQuery.create(dataSourceId, values));
    }
    @Override
    public DataSourceAddResult add(AddDataQuery addDataQuery) throws IOException {
        try {
            // The server call comes first; if it throws, neither the cache nor the mirror is
            // touched.
            DataSourceAddResult addItemResult = requestor.dataSourceAdd(addDataQuery);
            // Any cached select for this data source may lack the new row, so all its entries are
            // dropped.
            cache.removeByDataSourceId(addDataQuery.getDataSourceId());
            String pk = addItemResult.getNorranexPrimaryKey();
            // The mirror row is written under the primary key the server assigned, so the local
            // copy and the server row share a key.
            cachedImplementation.updateOrCreateLocal(addDataQuery.getDataSourceId(), pk, addDataQuery.getValues());
            return addItemResult;
        } catch (SQLException | NorranexClientException e) {
            Timber.e(e);
            throw new IOException(e);
        }
    }

    /**
     * Clears only the in-memory result cache; rows in the local mirror stay.
     */
    public void clearCache() {
        cache.clear();
    }

    @Override
    public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> conditions) throws IOException {
        // Goes straight to the server without reading, filling or clearing the cache or the
        // mirror; the second argument is passed as null.
        return requestor.dataSourcePackedRequest(conditions, null);
    }

    @Override
    public DataSourceRemoveResult remove(int dataSourceId, String primaryKey) throws IOException {
        // Builds a single-row remove query from the id and primary key.
        RemoveDataQuery removeDataQuery = RemoveDataQuery.create(dataSourceId, primaryKey);

        try {
            DataSourceRemoveResult result = requestor.dataSourceRemove(removeDataQuery);
            // Invalidate before touching the mirror, the same order as every other write here.
            cache.removeByDataSourceId(dataSourceId);
            cachedImplementation.remove(dataSourceId, primaryKey);
            return result;
        } catch (IllegalArgumentException | NorranexClientException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery removeDataQuery) throws IOException {
        try {
            DataSourceRemoveResult result = requestor.dataSourceRemove(removeDataQuery);
            cache.removeByDataSourceId(removeDataQuery.getDataSourceId());
            cachedImplementation.remove(removeDataQuery);
            return result;
        } catch (IllegalArgumentException | NorranexClientException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public DataSourceRemoveResult removeAll(int dataSourceId, String linkFieldId, String linkRecordPrimaryKey) throws IOException {
        // Builds the remove query from the link field id and linked record key, the same arguments
        // later given to the mirror's removeAll.
        RemoveDataQuery removeDataQuery = RemoveDataQuery.createForChildren(dataSourceId, linkFieldId, linkRecordPrimaryKey);

        try {
            DataSourceRemoveResult result = requestor.dataSourceRemove(removeDataQuery);
            cache.removeByDataSourceId(dataSourceId);
            cachedImplementation.removeAll(dataSourceId, linkFieldId, linkRecordPrimaryKey);
            return result;
        } catch (IllegalArgumentException | NorranexClientException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public DataSourceSelectResult select(SelectDataQuery selectDataQuery) throws IOException {
        DataSourceSelectResult result = null;
        // When the query forbids cache use, result stays null and the server is always asked.
        if (selectDataQuery.isAllowSelectFromCache()) {
            result = cache.get(selectDataQuery);
        }
        if (result == null) {
            try {
                result = requestor.dataSourceSelect(selectDataQuery);
                // A failed result is returned to the caller but neither cached nor mirrored.
                if (result.isSuccess()) {
                    cache.put(selectDataQuery, result);
                    // Only selects with no aggregate function feed the mirror and the row count
                    // store; an aggregate result is cached only.
                    if (selectDataQuery.getAggregateFunction().getFunctionType() == DataSourceEnums.AggregateFunctionType.NONE) {
                        putToShadowCopy(result);
                        // Overwrites any earlier total for this data source id with the server's
                        // latest figure.
                        totalRowsStorage.datasourceTotalCount().put(selectDataQuery.getDataSourceId(), result.getTotal());
                    }
                }
            } catch (IllegalArgumentException | NorranexClientException ex) {
                Timber.e(ex);
                throw new IOException(ex);
            }
        }
        // A cache hit is returned as is, without refreshing the mirror or the row count.
        return result;
    }

    @Override
    public DataSourceUpdateResult update(UpdateDataQuery updateDataQuery) throws IOException {
        try {
            DataSourceUpdateResult updateResult = requestor.dataSourceUpdate(updateDataQuery);
            cache.removeByDataSourceId(updateDataQuery.getDataSourceId());
            // Replays the same update locally after the server accepted it.
            cachedImplementation.update(updateDataQuery);
            return updateResult;
        } catch (IOException | NorranexClientException e) {
            Timber.e(e, "on update shadow");
            throw new IOException(e);
        }
    }

    @Override
    public DataSourceUpdateResult update(Integer dataSourceId, String primaryKey, Map<String, String> values) throws IOException {
        // Builds the query from the parts and delegates to the query-based update.
        return update(UpdateDataQuery.create(dataSourceId, primaryKey, values));
    }
}
