/*
 * Answers repeat select queries from a HashMap keyed by query, where each entry is stamped when
 * put and counts as gone once its age reaches the TTL. All four methods are synchronized on the
 * instance, so they share one lock over the map. Expired entries are removed only when get finds
 * them, while removeByDataSourceId and clear drop entries of any age.
 */
package com.solrafen.norranex.config.database;

import android.os.SystemClock;

import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A select cache whose entries expire a fixed time after they were put. Queries and results are
 * copied in and out, so later changes to either side do not reach the cache.
 */
class DataSourceCacheWithTTL implements DataSourceCache {

    private final long ttlMillis;
    private final Map<SelectDataQuery, Entry> entries = new HashMap<>();

    DataSourceCacheWithTTL(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    @Override
    public synchronized DataSourceSelectResult get(SelectDataQuery query) {
        Entry entry = entries.get(query);
        if (entry == null) {
            return null;
        }
        // Age is read from the clock since boot, which changes to the wall clock do not move; with
        // a TTL of 500, an entry put at 1000 is stale from 1500 on, because the test is >=.
        if (SystemClock.elapsedRealtime() - entry.putAt >= ttlMillis) {
            entries.remove(query);
            return null;
        }
        return new DataSourceSelectResult(entry.result);
    }

    @Override
    public synchronized void put(SelectDataQuery query, DataSourceSelectResult result) {
        entries.put(new SelectDataQuery(query), new Entry(new DataSourceSelectResult(result), SystemClock.elapsedRealtime()));
    }

    @Override
    public synchronized void removeByDataSourceId(int dataSourceId) {
        // Removing through the iterator lets entries go while the key set is being walked; calling
        // remove on the map here would throw ConcurrentModificationException.
        Iterator<SelectDataQuery> iterator = entries.keySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getDataSourceId() == dataSourceId) {
                iterator.remove();
            }
        }
    }

    @Override
    public synchronized void clear() {
        entries.clear();
    }

    private static class Entry {
        final DataSourceSelectResult result;
        final long putAt;

        Entry(DataSourceSelectResult result, long putAt) {
            this.result = result;
            this.putAt = putAt;
        }
    }
}
