/*
 * Handles data source operations without the server. Each write is applied to the local mirror
 * first. It is then stored as a pending query together with the local result, marked as served
 * from cached data, and every in-memory cached select for that data source id is dropped. Reads
 * are answered from the in-memory result cache when it holds an entry, otherwise from the mirror,
 * and are flagged the same way. Packed requests run wholly against the mirror, then each entry is
 * queued, invalidated or swapped for a cached select by its kind.
 */
package com.solrafen.norranex.config.database;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.database.orm.PendingQueryHelper;
import com.solrafen.norranex.config.database.orm.PendingQueryRecord;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataQueryBase;
import com.solrafen.norranex.config.database.query.DataSourceAddResult;
import com.solrafen.norranex.config.database.query.DataSourceOperationResult;
import com.solrafen.norranex.config.database.query.DataSourcePackedRequestResult;
import com.solrafen.norranex.config.database.query.DataSourceRemoveResult;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.DataSourceUpdateResult;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import timber.log.Timber;

class RemoteOfflineImplementation implements Implementation {

    /**
     * Local mirror that performs every read and write here.
     */
    private LocalImplementation cachedImplementation;
    /**
     * In-memory select cache; consulted on reads and cleared per data source id on writes.
     */
    private DataSourceCache cache;

    RemoteOfflineImplementation(LocalImplementation cachedImplementation, DataSourceCache cache) {
        this.cachedImplementation = cachedImplementation;
        this.cache = cache;
    }

    /**
     * Opens a helper for each call and closes it in finally. A SQL failure is only logged, so the
     * local write stays applied and the caller is not told the query went unqueued.
     */
    private void addPendingQuery(DataQueryBase query, DataSourceOperationResult result) {
        PendingQueryHelper helper = PendingQueryHelper.getHelper(GlobalApplication.getInstance().getAppContext());
        try {
            PendingQueryRecord queryRecord = new PendingQueryRecord(query, result);
            helper.add(queryRecord);
        } catch (SQLException e) {
            Timber.e(e, "on add pending query");
        } finally {
            helper.close();
        }
    }

    @Override
    public DataSourceAddResult add(int dataSourceId, Map<String, String> values) throws IOException {
        return add(AddDataQuery.create(dataSourceId, values));
    }

    @Override
    public DataSourceAddResult add(AddDataQuery addDataQuery) throws IOException {
        Timber.i("Add to cached offline local DS " + addDataQuery.getDataSourceId() + "\n" + addDataQuery.getValues().toString());
        // The local write runs first so its result, including any key it produced, is stored with
        // the pending query.
        DataSourceAddResult result = cachedImplementation.add(addDataQuery);
        addPendingQuery(addDataQuery, result);
        result.setOnCachedData(true);
        cache.removeByDataSourceId(addDataQuery.getDataSourceId());
        return result;
    }

    /**
     * Clears the local mirror through clearAll, not the in-memory result cache that
     * RemoteImplementation.clearCache clears.
     */
    public void clearCache() {
        cachedImplementation.clearAll();
    }

    @Override
    public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> conditions) throws IOException {
        // The whole packed request runs against the mirror first; each result is then
        // post-processed under the same key it had in conditions.
        DataSourcePackedRequestResult result = cachedImplementation.packedRequest(conditions);

        Map<String, DataSourceOperationResult> results = result.getResultsMap();

        for (Map.Entry<String, DataSourceOperationResult> resultEntry : results.entrySet()) {
            // The query is looked up by the result's key; if a key has no matching condition,
            // query is null, neither branch runs and the result is only flagged.
            DataQueryBase query = conditions.get(resultEntry.getKey());
            DataSourceOperationResult dataResult = resultEntry.getValue();
            // Writes inside a packed request are queued and invalidate the cache, like the
            // single-operation methods.
            if (query instanceof RemoveDataQuery || query instanceof UpdateDataQuery || query instanceof AddDataQuery) {
                addPendingQuery(query, dataResult);
                cache.removeByDataSourceId(query.getDataSourceId());
            } else if (query instanceof SelectDataQuery) {
                SelectDataQuery selectQuery = (SelectDataQuery) query;
                DataSourceSelectResult cachedResult = cache.get(selectQuery);
                if (cachedResult != null) {
                    dataResult = cachedResult;
                    // A cached select result replaces the mirror's answer both in the returned map
                    // and in the flagging below; for example, a key whose select hits the cache
                    // returns the cached object.
                    resultEntry.setValue(cachedResult);
                }
            }
            // Every entry is flagged as cached data, whatever its kind.
            dataResult.setOnCachedData(true);
        }
        return result;
    }

    @Override
    public DataSourceRemoveResult remove(int dataSourceId, String primaryKey) throws IOException {
        DataSourceRemoveResult result = cachedImplementation.remove(dataSourceId, primaryKey);
        // The query is rebuilt only so it can be queued; the local remove used the raw arguments.
        RemoveDataQuery removeDataQuery = RemoveDataQuery.create(dataSourceId, primaryKey);
        addPendingQuery(removeDataQuery, result);
        result.setOnCachedData(true);
        cache.removeByDataSourceId(dataSourceId);
        return result;
    }

    @Override
    public DataSourceRemoveResult remove(RemoveDataQuery removeDataQuery) throws IOException {
        DataSourceRemoveResult result = cachedImplementation.remove(removeDataQuery);
        addPendingQuery(removeDataQuery, result);
        result.setOnCachedData(true);
        cache.removeByDataSourceId(removeDataQuery.getDataSourceId());
        return result;
    }

    @Override
    public DataSourceRemoveResult removeAll(int dataSourceId, String linkFieldId, String linkRecordPrimaryKey) throws IOException {
        DataSourceRemoveResult result = cachedImplementation.removeAll(dataSourceId, linkFieldId, linkRecordPrimaryKey);
        // Built from the same link arguments so the queued query matches the local removeAll.
        RemoveDataQuery removeDataQuery = RemoveDataQuery.createForChildren(dataSourceId, linkFieldId, linkRecordPrimaryKey);
        addPendingQuery(removeDataQuery, result);
        result.setOnCachedData(true);
        cache.removeByDataSourceId(dataSourceId);
        return result;
    }

    @Override
    public DataSourceSelectResult select(SelectDataQuery selectDataQuery) throws IOException {
        // Unlike RemoteImplementation, the cache is consulted here regardless of
        // isAllowSelectFromCache.
        DataSourceSelectResult result = cache.get(selectDataQuery);
        if (result == null) {
            result = cachedImplementation.select(selectDataQuery);
        }
        result.setOnCachedData(true);
        return result;
    }

    @Override
    public DataSourceUpdateResult update(UpdateDataQuery updateDataQuery) throws IOException {
        DataSourceUpdateResult result = cachedImplementation.update(updateDataQuery);
        addPendingQuery(updateDataQuery, result);
        result.setOnCachedData(true);
        cache.removeByDataSourceId(updateDataQuery.getDataSourceId());
        return result;
    }

    @Override
    public DataSourceUpdateResult update(Integer dataSourceId, String primaryKey, Map<String, String> values) throws IOException {
        DataSourceUpdateResult result = cachedImplementation.update(dataSourceId, primaryKey, values);
        // Built from the same arguments so the queued query matches the update already applied
        // locally.
        UpdateDataQuery query = UpdateDataQuery.create(dataSourceId, primaryKey, values);
        addPendingQuery(query, result);
        result.setOnCachedData(true);
        cache.removeByDataSourceId(dataSourceId);
        return result;
    }
}
