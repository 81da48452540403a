/*
 * Lets backends read and fill per-data-source row counts.
 */
package com.solrafen.norranex.config.database;

import android.util.SparseIntArray;

interface DataSourceRowCountStorage {

    SparseIntArray datasourceTotalCount();

}
