/*
 * Copies the rows of local data sources from their global counterpart with add queries under the
 * same id, one source at a time, when started by the intent from createIntent. The ids of already
 * synced sources are read from AppPrefs and passed to DataSourceUtils to choose the sources. Each
 * source that copies without a thrown exception is added to that list, and the list is saved once
 * at the end. Rows flagged as deleted and system fields are left out of each copy.
 */
package com.solrafen.norranex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.common.collect.FluentIterable;
import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DataSourceType;
import com.solrafen.norranex.config.database.DataSourceUtils;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.query.AddDataQuery;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.preferences.AppPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class LocalDataSourceSynchronizeService extends IntentService {
    private static final String TAG = "LocalDataSourceSynchronizeService";

    public LocalDataSourceSynchronizeService() {
        super(TAG);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context.getApplicationContext(), LocalDataSourceSynchronizeService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        copyDataFromRemoteToLocal();
    }

    private void copyDataFromRemoteToLocal() {

        // Returns before reading prefs, so no source is marked as synced on this run.
        if (!GlobalApplication.getInstance().isAppModuleExists()) {
            Timber.i("NorranexAppModule is null");
            return;
        }

        final AppPrefs prefs = GlobalApplication.getInstance().getAppPrefsProvider().getAppPrefs();
        final List<Long> syncResults = prefs.getSynchronizedLocalDataSources();
        final Iterable<DataSource> localDataSources = DataSourceUtils.getLocalDataSourcesNeededToSync(syncResults);

        // Only logs; the loop below simply runs zero times.
        if (FluentIterable.from(localDataSources).isEmpty()) {
            Timber.i("No new local data sources to sync");
        }

        for (DataSource localDataSource : localDataSources) {
            int dataSourceId = localDataSource.getId();
            SelectDataQuery query = new SelectDataQuery();
            // A page size of Integer.MAX_VALUE fetches every row of the source in one select.
            query.setPageSize(Integer.MAX_VALUE);
            query.setDataSourceId(dataSourceId);

            Timber.i("Started synchronization of local DataSource %s (%d)", localDataSource.getName(), localDataSource.getId());
            try {
                DataSourceManager manager = DataSourceManager.getInstance();
                // Reads from the GLOBAL type; the rows are then written with add under the same
                // data source id.
                DataSourceSelectResult res = manager.selectSync(query, DataSourceType.GLOBAL);
                List<DatasourceItem> items = res.getItems();
                if (null != items && !items.isEmpty()) {
                    // One AddDataQuery is reused for every row; setValues gives it each row's
                    // values before add.
                    AddDataQuery add = new AddDataQuery();
                    add.setDataSourceId(dataSourceId);
                    for (DatasourceItem item : items) {
                        try {
                            if (item.isNorranexIsDeleted()) {
                                continue; // don't copy deleted items
                            }
                            // Works on a copy, so removing system fields leaves the item's own raw
                            // map untouched.
                            Map<String, String> values = new HashMap<>();
                            values.putAll(item.getRawValues());
                            String[] sysFields = DataField.getSystemFields();
                            for (String sysField : sysFields) {
                                if (item.getRawValues().containsKey(sysField))
                                    values.remove(sysField);
                            }
                            add.setValues(values);
                            DataSourceManager.getInstance().add(add);
                        } catch (Exception e) {
                            Timber.e(e.getMessage());
                        }
                    }
                }

                // Reached even when items is null or empty, so an empty source counts as synced. A
                // failure in selectSync skips this line and leaves the source for a later run.
                syncResults.add((long) dataSourceId);
                Timber.i("Local DataSource %s (%d) synchronized", localDataSource.getName(), localDataSource.getId());
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Saved once after all sources, including the ids added during this run.
        prefs.setSynchronizedLocalDataSources(syncResults);
    }
}
