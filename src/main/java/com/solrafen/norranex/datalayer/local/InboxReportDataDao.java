/*
 * Query contract for the inboxReportData table, where one report's data is written and read back
 * by its string id.
 */
package com.solrafen.norranex.datalayer.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.solrafen.norranex.datalayer.local.entities.InboxReportData;

@Dao
public interface InboxReportDataDao {
    /**
     * REPLACE makes an insert with an id already stored overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(InboxReportData data);

    /**
     * Returns the matching row, or null when no row has that id.
     */
    @Query(
            "\n" +
                    "        SELECT * FROM inboxReportData\n" +
                    "        WHERE id = :reportDataId")
    InboxReportData loadInboxReportData(String reportDataId);
}
