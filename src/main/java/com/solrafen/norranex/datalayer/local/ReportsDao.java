package com.solrafen.norranex.datalayer.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.solrafen.norranex.datalayer.local.entities.Report;

import java.util.List;

/**
 * Query contract for the reports table: the reports of the forms that a user owns. appOwnerId is
 * that user's numeric id, compared with formOwner_id; the filter is a LIKE pattern such as
 * "%abc%", matched against the report name without regard to case.
 */
@Dao
public interface ReportsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Report> reports);

    @Query("DELETE FROM reports")
    void removeAllReports();

    @Query("\n" +
            "        SELECT * FROM reports\n" +
            "        WHERE formOwner_id = :appOwnerId AND UPPER(name) LIKE UPPER(:filter)\n" +
            "        ORDER BY timeStamp DESC\n" +
            "        LIMIT :limit OFFSET :offset")
    List<Report> loadReportsByTimeStamp(String appOwnerId, int offset, int limit, String filter);

    @Query("\n" +
            "        SELECT * FROM reports\n" +
            "        WHERE formOwner_id = :appOwnerId AND UPPER(name) LIKE UPPER(:filter)\n" +
            "        ORDER BY formName ASC\n" +
            "        LIMIT :limit OFFSET :offset")
    List<Report> loadReportsByFormName(String appOwnerId, int offset, int limit, String filter);

    @Query("\n" +
            "        SELECT * FROM reports\n" +
            "        WHERE formOwner_id = :appOwnerId AND UPPER(name) LIKE UPPER(:filter)\n" +
            "        ORDER BY userName ASC\n" +
            "        LIMIT :limit OFFSET :offset")
    List<Report> loadReportsByUserName(String appOwnerId, int offset, int limit, String filter);

    @Query("\n" +
            "        SELECT Count(id) FROM reports\n" +
            "        WHERE formOwner_id = :appOwnerId AND UPPER(name) LIKE UPPER(:filter)")
    int getCountReports(String appOwnerId, String filter);
}
