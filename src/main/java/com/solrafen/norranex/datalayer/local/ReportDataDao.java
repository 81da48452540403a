/*
 * Room contract for the reportData table: insert or replace one record, and look one up by its id.
 */
package com.solrafen.norranex.datalayer.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.solrafen.norranex.datalayer.local.entities.ReportData;

@Dao
public interface ReportDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ReportData data);

    /**
     * The implementation returns null when no row has the given id.
     */
    @Query(
            "\n" +
                    "        SELECT * FROM reportData\n" +
                    "        WHERE id = :reportDataId")
    ReportData loadReportData(String reportDataId);
}
