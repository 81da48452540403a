/*
 * Caches select query responses in an LRU cache and keeps a set of the cached query keys, so all
 * entries for one data source can be dropped together. put stores a new SelectDataQuery built from
 * the caller's query as the key; get and remove then depend on SelectDataQuery equality. The
 * eviction callback and the synchronized set keep the set in line with the cache.
 */
package com.solrafen.norranex.config.database;

import androidx.collection.LruCache;

import com.solrafen.norranex.config.database.query.DataQueryBase;
import com.solrafen.norranex.config.database.query.SelectDataQuery;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RemoteDataSourceQueriesCache {

    /**
     * No sizeOf override is given, so LruCache counts each entry as 1, and this capacity means up
     * to 1048576 entries rather than bytes.
     */
    private final LruCache responseCache = new LruCache(1024 * 1024) {
        // Only evictions made for room or by evictAll (evicted true, no new value) drop the key
        // from the set; explicit removals report evicted false and are handled by their callers.
        protected void entryRemoved(boolean evicted, SelectDataQuery queryObject, Object oldResponseValue, Object newResponseValue) {
            super.entryRemoved(evicted, queryObject, oldResponseValue, newResponseValue);
            if (evicted && newResponseValue==null) {
                cachedQueries.remove(queryObject);
            }
        }

        @Override
        protected void entryRemoved(boolean evicted, Object queryObject, Object oldResponseValue, Object newResponseValue) {
            // The untyped callback casts every key, so only SelectDataQuery keys may be stored.
            entryRemoved(evicted, (SelectDataQuery) queryObject, oldResponseValue, newResponseValue);
        }
    };

    private Set cachedQueries=Collections.synchronizedSet(new HashSet()); // to store copies of queries for caching to remove them from cache in case of cache entries eviction

    public void clear() {
        responseCache.evictAll();
        cachedQueries.clear();
    }

    public Object get(SelectDataQuery queryObject) {
        return responseCache.get(queryObject);
    }

    public void put(SelectDataQuery queryObject, Object responseObject) {
        SelectDataQuery queryCopy = new SelectDataQuery(queryObject);
        responseCache.put(queryCopy, responseObject);
        cachedQueries.add(queryCopy);
    }

    public void remove(SelectDataQuery queryObject) {
        responseCache.remove(queryObject);
        cachedQueries.remove(queryObject);
    }

    /**
     * Iterating a synchronized set requires holding its lock. The removal here reports evicted
     * false, so the callback leaves the set alone while the iterator removes the key.
     */
    public void removeByDataSourceId(int dataSourceId){
        synchronized (cachedQueries) {
            for (Iterator<SelectDataQuery> iterator = cachedQueries.iterator(); iterator.hasNext();) {
                SelectDataQuery queryObject = iterator.next();
                if (queryObject.getDataSourceId() == dataSourceId) {
                    responseCache.remove(queryObject);
                    iterator.remove();
                }
            }
        }
    }

}
