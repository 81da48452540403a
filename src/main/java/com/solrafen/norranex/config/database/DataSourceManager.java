/*
 * Routes data-source reads and writes to one of five backends and tells registered listeners after
 * successful changes. A single lazily built instance owns a local store, a shadow store, a remote
 * backend, an offline remote backend and a DynamoDB backend. The remote and offline backends both
 * use the shadow store and one shared 60-second cache. Most calls look up the data source in the
 * app config to pick a backend, delegate to it, and on success pass the affected keys to listeners
 * kept per data-source id. Packed requests are split by backend and their results are merged by
 * key.
 */
package com.solrafen.norranex.config.database;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseIntArray;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.database.orm.LocalDataSourceHelper;
import com.solrafen.norranex.config.database.orm.ShadowDataSourceHelper;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataQueryBase;
import com.solrafen.norranex.config.database.query.DataSourceAddResult;
import com.solrafen.norranex.config.database.query.DataSourceOperationResult;
import com.solrafen.norranex.config.database.query.DataSourcePackedRequestResult;
import com.solrafen.norranex.config.database.query.DataSourceRemoveResult;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.DataSourceUpdateResult;
import com.solrafen.norranex.config.database.query.PackedDataQuery;
import com.solrafen.norranex.config.database.query.RemoveDataQuery;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.database.query.UpdateDataQuery;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class DataSourceManager implements DataSourceRowCountStorage {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built manager.
     */
    private static volatile DataSourceManager instance;
    /**
     * Maps data-source id to listeners; the linked multimap keeps registration order, so listeners
     * are called in that order. Every read and write of it synchronizes on the map itself.
     */
    private final Multimap dataSourceInvalidateListeners = LinkedListMultimap.create();
    /**
     * One cache instance shared by the remote and offline backends, so entries written while
     * online can be read while offline.
     */
    private final DataSourceCacheWithTTL cache;
    private LocalImplementation localImplementation;
    /**
     * A second LocalImplementation over the shadow database; the remote and offline backends are
     * built on it.
     */
    private LocalImplementation shadowImplementation;
    private RemoteOfflineImplementation remoteOfflineImplementation;
    private DynamoDbImplementation dynamoDbImplementation;
    private RemoteImplementation remoteImplementation;
    /**
     * Row counts per data-source id, exposed through DataSourceRowCountStorage to the backends
     * that are built with this manager.
     */
    private SparseIntArray datasourceTotalCount;

    /**
     * Needs GlobalApplication to already hold an app context, because both database helpers are
     * created here.
     */
    private DataSourceManager() {
        Context context = GlobalApplication.getInstance().getAppContext();

        // The time-to-live is 60000 ms, which is 60 seconds.
        cache = new DataSourceCacheWithTTL(60000L);

        localImplementation = new LocalImplementation(this);
        localImplementation.setLocalDataSourceHelper(LocalDataSourceHelper.getHelper(context));

        shadowImplementation = new LocalImplementation(this);
        shadowImplementation.setLocalDataSourceHelper(ShadowDataSourceHelper.getHelper(context));

        remoteOfflineImplementation = new RemoteOfflineImplementation(shadowImplementation, cache);
        dynamoDbImplementation = new DynamoDbImplementation();
        remoteImplementation = new RemoteImplementation(shadowImplementation, cache, this);
        datasourceTotalCount = new SparseIntArray();
    }

    /**
     * Unknown ids throw. A remote source of type GEOTRACKING_DYNAMO_DB always goes to DynamoDB,
     * whatever the connectivity. Any other remote source goes to the offline backend only when
     * there is no connection and the caller allows cached data. For example, offline with the flag
     * false still picks remoteImplementation. Non-remote sources go to the local store.
     */
    private Implementation getImplementation(int dataSourceId, boolean canBePerformedOnCachedData) {
        DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);
        if (dataSource == null) {
            throw new IllegalArgumentException("Datasource with id = " + dataSourceId + " not found");
        }
        if (dataSource.isRemote()) {
            if (dataSource.getType() == DataSource.Type.GEOTRACKING_DYNAMO_DB) {
                return dynamoDbImplementation;
            }
            return (!Utils.isConnected() && canBePerformedOnCachedData)
                    ? remoteOfflineImplementation
                    : remoteImplementation;
        }
        return localImplementation;
    }

    /**
     * Skips the config lookup and the connectivity check, so this path never selects the offline
     * or DynamoDB backend; GLOBAL and RUNTIME share the remote backend.
     */
    private Implementation getImplementationForType(DataSourceType type) {
        switch (type) {
            case GLOBAL:
            case RUNTIME:
                return remoteImplementation;
            case LOCAL:
                return localImplementation;
            case SHADOW:
                return shadowImplementation;
            default:
                return null;
        }
    }

    public static DataSourceManager getInstance() {
        if (instance == null) {
            synchronized (DataSourceManager.class) {
                if (instance == null) {
                    instance = new DataSourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a map from backend to a map of query key to query, e.g. keys a and b on a local
     * source plus c on a remote one give two entries. A query whose backend lookup throws, such as
     * one with an unknown id, is logged and dropped, so it gets no result.
     */
    private Map getPackedImplementationMap(PackedDataQuery packedDataQuery) {
        Map implementationToQueryMap = new HashMap();
        Map<String, DataQueryBase> queries = packedDataQuery.getQueries();
        for (String key : queries.keySet()) {
            DataQueryBase dataQueryBase = queries.get(key);
            try {
                Implementation implementation = getImplementation(dataQueryBase.getDataSourceId(), dataQueryBase.isCanBePerformedOnCachedData());
                // The backends are single instances held in fields, so all queries for the same
                // backend land in one group.
                if (!implementationToQueryMap.containsKey(implementation)) {
                    implementationToQueryMap.put(implementation, new HashMap());
                }

                Map requestsMapForImplementation = (Map) implementationToQueryMap.get(implementation);
                requestsMapForImplementation.put(key, dataQueryBase);

            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return implementationToQueryMap;
    }

    /**
     * Always allows cached data, so this goes to the offline backend when the device is offline.
     * Listeners get the new primary key and a read-only view of the values.
     */
    public DataSourceAddResult add(int dataSourceId, Map values) throws IOException {
        DataSourceAddResult result = getImplementation(dataSourceId, true).add(dataSourceId, values);
        if (result.isSuccess()) {
            notifyListeners(dataSourceId,
                    DataSourceInvalidateListener.Reason.RECORD_ADDED,
                    Collections.singletonList(result.getNorranexPrimaryKey()),
                    Collections.unmodifiableMap(values));
        }
        return result;
    }

    /**
     * Same as the map form, but the query decides whether cached data may be used.
     */
    public DataSourceAddResult add(AddDataQuery query) throws IOException {
        int dataSourceId = query.getDataSourceId();
        DataSourceAddResult result = getImplementation(dataSourceId, query.isCanBePerformedOnCachedData()).add(query);
        if (result.isSuccess()) {
            notifyListeners(dataSourceId,
                    DataSourceInvalidateListener.Reason.RECORD_ADDED,
                    Collections.singletonList(result.getNorranexPrimaryKey()),
                    Collections.unmodifiableMap(query.getValues()));
        }
        return result;
    }

    /**
     * Clears the local, remote and offline backends only; the shared TTL cache is emptied
     * separately by clearMemoryCache.
     */
    public void clearCache() {
        localImplementation.clearCache();
        remoteImplementation.clearCache();
        remoteOfflineImplementation.clearCache();
    }

    public void clearMemoryCache() {
        cache.clear();
    }

    @Override
    public SparseIntArray datasourceTotalCount() {
        return datasourceTotalCount;
    }

    /**
     * Returns 0 for ids that were never recorded.
     */
    public int getDatasourceTotalCount(int dataSourceId) {
        return datasourceTotalCount.get(dataSourceId, 0);
    }

    /**
     * Listeners run on the calling thread, in registration order, while the listener lock is held.
     */
    void notifyListeners(int dataSourceId, DataSourceInvalidateListener.Reason reason, List affectedPrimaryKeys, Map changedFields) {
        synchronized (dataSourceInvalidateListeners) {
            Collection listeners = dataSourceInvalidateListeners.get(dataSourceId);
            if (listeners != null) {
                for (Object listenerObj : listeners) {
                    DataSourceInvalidateListener listener = (DataSourceInvalidateListener) listenerObj;
                    listener.onDataSourceInvalidated(dataSourceId, reason, affectedPrimaryKeys, changedFields);
                }
            }
        }
    }

    /**
     * Each backend gets all of its queries in one call, and its results are copied into one result
     * by key. Keys are unique in the source map, so no result overwrites another. Queries dropped
     * during grouping have no entry, and no listeners are notified here.
     */
    public DataSourcePackedRequestResult packedRequest(PackedDataQuery packedDataRequest) throws IOException {
        Map implementationMap = getPackedImplementationMap(packedDataRequest);
        final DataSourcePackedRequestResult resultForAll = new DataSourcePackedRequestResult();
        for (Object implementationObj : implementationMap.keySet()) {
            Implementation implementation = (Implementation) implementationObj;
            Map requestsForImplementation = (Map) implementationMap.get(implementation);
            DataSourcePackedRequestResult result = implementation.packedRequest(requestsForImplementation);
            synchronized (resultForAll) {
                for (String key : result.getResultsMap().keySet()) {
                    resultForAll.setResultFor(key, result.getResultsMap().get(key));
                }
            }
        }
        synchronized (implementationMap) {
            implementationMap.clear();
        }
        return resultForAll;
    }

    /**
     * With no ids, the listener is added for every data source in the config at this moment;
     * sources added later are not covered. The containsEntry check keeps repeat registrations from
     * causing duplicate callbacks, and null ids are skipped.
     */
    public void registerInvalidateListener(DataSourceInvalidateListener listener, Integer... dataSourceIds) {
        synchronized (dataSourceInvalidateListeners) {
            if (dataSourceIds.length == 0) {
                Map<Integer, DataSource> dataSources = GlobalApplication.getInstance().getAppConfig().getDataSources();
                for (Map.Entry<Integer, DataSource> dataSourceEntry : dataSources.entrySet()) {
                    if (!dataSourceInvalidateListeners.containsEntry(dataSourceEntry.getKey(), listener)) {
                        dataSourceInvalidateListeners.put(dataSourceEntry.getKey(), listener);
                    }
                }
            } else {
                for (Integer dataSourceId : dataSourceIds) {
                    if (dataSourceId != null && !dataSourceInvalidateListeners.containsEntry(dataSourceId, listener)) {
                        dataSourceInvalidateListeners.put(dataSourceId, listener);
                    }
                }
            }
        }
    }

    /**
     * Allows cached data and notifies RECORD_DELETED with just this key and an empty
     * changed-fields map.
     */
    public DataSourceRemoveResult remove(int dataSourceId, String norranexPrimaryKey) throws IOException {
        DataSourceRemoveResult result = getImplementation(dataSourceId, true).remove(dataSourceId, norranexPrimaryKey);
        if (result.isSuccess()) {
            notifyListeners(dataSourceId,
                    DataSourceInvalidateListener.Reason.RECORD_DELETED,
                    Collections.singletonList(norranexPrimaryKey), new HashMap<>());
        }
        return result;
    }

    /**
     * Uses the backend chosen by type and notifies no listeners.
     */
    public DataSourceRemoveResult remove(int dataSourceId, String norranexPrimaryKey, DataSourceType dataSourceType) throws IOException {
        Implementation implementation = getImplementationForType(dataSourceType);
        return implementation.remove(dataSourceId, norranexPrimaryKey);
    }

    /**
     * Listeners receive the keys the backend reports as removed, not the column filter.
     */
    public DataSourceRemoveResult removeAll(int dataSourceId, String columnName, String value) throws IOException {
        DataSourceRemoveResult result = getImplementation(dataSourceId, true).removeAll(dataSourceId, columnName, value);
        if (result.isSuccess()) {
            notifyListeners(dataSourceId,
                    DataSourceInvalidateListener.Reason.RECORD_DELETED,
                    result.getAffectedPrimaryKeys(),
                    new HashMap<>());
        }
        return result;
    }

    /**
     * Any failure, including an unknown data source, is logged and returned as an unsuccessful
     * result instead of being thrown.
     */
    public DataSourceRemoveResult removeSync(RemoveDataQuery query) {
        DataSourceRemoveResult result;
        try {
            result = getImplementation(query.getDataSourceId(), query.isCanBePerformedOnCachedData()).remove(query);
            if (result.isSuccess()) {
                notifyListeners(query.getDataSourceId(),
                        DataSourceInvalidateListener.Reason.RECORD_DELETED,
                        result.getAffectedPrimaryKeys(),
                        new HashMap<>());
            }
        } catch (Exception e) {
            Timber.e(e);
            result = new DataSourceRemoveResult();
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Runs selectSync on an AsyncTask worker thread. Any exception is returned as the task result
     * so onPostExecute can pass it to onError on the main thread. With a null handler the result
     * is discarded.
     */
    public void select(final SelectDataQuery query, final AsyncHandler handler) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return selectSync(query);
                } catch (Exception e) {
                    Timber.e(e);
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (handler != null) {
                    if (result instanceof Exception) {
                        handler.onError((Exception) result);
                    } else {
                        handler.onSuccess((DataSourceSelectResult) result);
                    }
                }
            }
        }.execute();
    }

    public DataSourceSelectResult selectSync(SelectDataQuery query) throws IOException {
        return getImplementation(query.getDataSourceId(), query.isCanBePerformedOnCachedData()).select(query);
    }

    /**
     * Like the other remove-by-type path, this skips the config lookup and connectivity check.
     */
    public DataSourceSelectResult selectSync(SelectDataQuery query, DataSourceType dataSourceType) throws IOException {
        Implementation implementation = getImplementationForType(dataSourceType);
        return implementation.select(query);
    }

    /**
     * Makes listeners reload: it fires RECORD_ADDED with an empty key list and an empty
     * changed-fields map, without touching any backend.
     */
    public void syncDatasourceWithListeners(int dataSourceId) {
        notifyListeners(
                dataSourceId,
                DataSourceInvalidateListener.Reason.RECORD_ADDED,
                new ArrayList<>(),
                new HashMap<>());
    }

    /**
     * With no ids the listener is removed from every data-source id. Otherwise only the given
     * non-null ids are unlinked, and ids it was never registered for are ignored.
     */
    public void unregisterInvalidateListener(DataSourceInvalidateListener listener, Integer... dataSourceIds) {
        synchronized (dataSourceInvalidateListeners) {
            // without a loaded app config and without ids nothing is removed
            if (dataSourceIds.length == 0 && GlobalApplication.getInstance().getAppConfig() != null) {
                dataSourceInvalidateListeners.values().removeAll(Collections.singleton(listener));
            } else {
                for (Integer dataSourceId : dataSourceIds) {
                    if (dataSourceId != null) {
                        dataSourceInvalidateListeners.remove(dataSourceId, listener);
                    }
                }
            }
        }
    }

    /**
     * Query updates notify no listeners; failures are logged and turned into an unsuccessful
     * result.
     */
    public DataSourceUpdateResult update(UpdateDataQuery query) {
        DataSourceUpdateResult result;
        try {
            result = getImplementation(query.getDataSourceId(), query.isCanBePerformedOnCachedData()).update(query);
        } catch (Exception e) {
            Timber.e(e);
            result = new DataSourceUpdateResult();
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Always notifies listeners on success.
     */
    public DataSourceUpdateResult update(Integer dataSourceId, String norranexPrimaryKey, Map changedValues) throws IOException {
        return update(dataSourceId, norranexPrimaryKey, changedValues, true);
    }

    /**
     * Allows cached data; with needNotify false the update is applied without telling listeners.
     */
    public DataSourceUpdateResult update(Integer dataSourceId, String norranexPrimaryKey, Map changedValues, boolean needNotify) throws IOException {
        DataSourceUpdateResult result = getImplementation(dataSourceId, true).update(dataSourceId, norranexPrimaryKey, changedValues);
        if (needNotify && result.isSuccess()) {
            notifyListeners(dataSourceId,
                    DataSourceInvalidateListener.Reason.RECORD_UPDATED,
                    Collections.singletonList(norranexPrimaryKey), changedValues);
        }
        return result;
    }
}
