package com.solrafen.norranex.config.database;

import java.util.List;
import java.util.Map;

/**
 * Told when records of a data source it registered for change.
 */
public interface DataSourceInvalidateListener {

    enum Reason {
        RECORD_ADDED, RECORD_UPDATED, RECORD_DELETED, UNKNOWN
    }

    /**
     * @param affectedPrimaryKeys the primary keys of the records added, updated or deleted
     * @param changedFields       for updates, the changed values; otherwise as the caller gives
     */
    void onDataSourceInvalidated(int dataSourceId, Reason reason, List affectedPrimaryKeys, Map changedFields);
}
