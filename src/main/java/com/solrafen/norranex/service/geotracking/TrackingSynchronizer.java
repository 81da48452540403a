/*
 * Sends stored geotracking fixes from the local database to data sources. The fixes are read table
 * name by table name. Each table name is mapped to the data source configured with that table, and
 * every fix is added through DataSourceManager as a map of string values. One shared instance is
 * used, and its sync method is synchronized, so concurrent callers run one sync after another
 * instead of interleaving. The boolean result reports whether anything was left unsent.
 */
package com.solrafen.norranex.service.geotracking;

import android.content.Context;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceGeotrackingDynamoDbSettings;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.orm.GeotrackingLocationHelper;
import com.solrafen.norranex.config.database.orm.GeotrackingLocationRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Sends the collected locations to their geotracking data sources (found by DynamoDB table name)
 * through DataSourceManager. A location is deleted locally only once its add succeeded, so
 * anything not sent stays for the next run.
 */
public class TrackingSynchronizer {

    /**
     * Created on first use, inside get's lock.
     */
    private static TrackingSynchronizer instance;

    private TrackingSynchronizer() {
    }

    public static synchronized TrackingSynchronizer get() {
        if (instance == null) {
            instance = new TrackingSynchronizer();
        }
        return instance;
    }

    /**
     * @return true when every stored location was sent (also when there was none)
     */
    public synchronized boolean syncLocationToDynamoTable(Context context) {
        GeotrackingLocationHelper helper = new GeotrackingLocationHelper(context);
        boolean allSent = true;
        try {
            // Each returned record is read only for its table name. The fixes themselves are
            // loaded per table below.
            List tables = helper.getCollectedDynamoTableNameIn();
            for (Object tableRecord : tables) {
                String tableName = ((GeotrackingLocationRecord) tableRecord).getDynamoTableName();
                Integer dataSourceId = findDataSourceId(tableName);
                List records = helper.getCollectedLocationsForTable(tableName);
                if (dataSourceId == null) {
                    Timber.w("No geotracking data source for table %s", tableName);
                    // Fixes for an unknown table stay stored. They make the result false unless
                    // there were none. For example, 3 orphaned fixes give false.
                    allSent &= records.isEmpty();
                    continue;
                }
                List<GeotrackingLocationRecord> sent = new ArrayList<>();
                for (Object o : records) {
                    GeotrackingLocationRecord record = (GeotrackingLocationRecord) o;
                    try {
                        // A false isSuccess keeps that fix and moves on to the next one. An
                        // exception stops this table, but later tables are still tried.
                        if (DataSourceManager.getInstance().add(dataSourceId, toValues(record)).isSuccess()) {
                            sent.add(record);
                        } else {
                            allSent = false;
                        }
                    } catch (Exception e) {
                        Timber.e(e, "Location not sent to %s", tableName);
                        allSent = false;
                        break;
                    }
                }
                if (!sent.isEmpty()) {
                    // Only the fixes whose add succeeded are deleted, once the table is done.
                    helper.remove(sent);
                }
            }
        } catch (Exception e) {
            // A failure while listing, loading or deleting ends the whole run, and the helper is
            // still closed.
            Timber.e(e, "Geotracking sync failed");
            allSent = false;
        } finally {
            helper.close();
        }
        return allSent;
    }

    /**
     * Returns the key of the first GEOTRACKING_DYNAMO_DB source whose settings name this table.
     * Other source types and sources without settings are skipped. A null config or table name
     * gives null.
     */
    static Integer findDataSourceId(String tableName) {
        Config config = GlobalApplication.getInstance().getAppConfig();
        if (config == null || tableName == null) {
            return null;
        }
        for (Map.Entry<Integer, DataSource> entry : config.getDataSources().entrySet()) {
            DataSource dataSource = entry.getValue();
            if (dataSource.getType() != DataSource.Type.GEOTRACKING_DYNAMO_DB) {
                continue;
            }
            DataSourceGeotrackingDynamoDbSettings settings = dataSource.getGeotrackingDynamoDbSettings();
            if (settings != null && tableName.equals(settings.getTableName())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The mapped values, then the fix itself: session, time (ms, UTC), position, accuracy, speed.
     */
    static Map<String, String> toValues(GeotrackingLocationRecord record) {
        // The mapped values go in first, so a mapping key such as "speed" is overwritten by the
        // fix's own value.
        Map<String, String> values = new HashMap<>();
        if (record.getDataMapping() != null) {
            for (Object o : record.getDataMapping().entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // Keys and values are stringified. A null value stays null rather than becoming
                // "null".
                values.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        values.put("sessionId", record.getSessionId());
        // The UTC time in ms, written as a decimal string.
        values.put("time", String.valueOf(record.getUtcTime()));
        values.put("latitude", String.valueOf(record.getLatitude()));
        values.put("longitude", String.valueOf(record.getLongitude()));
        values.put("accuracy", String.valueOf(record.getAccuracy()));
        values.put("speed", String.valueOf(record.getSpeed()));
        return values;
    }
}
