/*
 * Per-user, paged reads of the inboxReports table in three sort orders, with a matching count,
 * plus bulk replace and wipe. filter is a LIKE pattern the caller builds with its own wildcards,
 * for example "%tax%".
 */
package com.solrafen.norranex.datalayer.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.solrafen.norranex.datalayer.local.entities.InboxReport;

import java.util.List;

@Dao
public interface InboxReportsDao {
    /**
     * A report that clashes with a stored one on a unique key replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<InboxReport> reports);

    /**
     * Clears the table for all users, not only the signed-in one.
     */
    @Query("DELETE FROM inboxReports")
    void removeAllReports();

    /**
     * Newest first. offset and limit select a page: offset 20 with limit 20 gives rows 21 to 40.
     * Here the filter is compared unchanged with the upper-cased name.
     */
    @Query("\n" +
            "        SELECT * FROM inboxReports\n" +
            "        WHERE forUserId = :userId AND UPPER(name) LIKE :filter\n" +
            "        ORDER BY timeStamp DESC\n" +
            "        LIMIT :limit OFFSET :offset")
    List<InboxReport> loadReportsByTimeStamp(String userId, int offset, int limit, String filter);

    /**
     * Only this query and getCountReports upper-case the filter as well.
     */
    @Query(
            "\n" +
                    "        SELECT * FROM inboxReports\n" +
                    "        WHERE forUserId = :userId AND UPPER(name) LIKE UPPER(:filter)\n" +
                    "        ORDER BY formName ASC\n" +
                    "        LIMIT :limit OFFSET :offset")
    List<InboxReport> loadReportsByFormName(String userId, int offset, int limit, String filter);

    @Query(
            "\n" +
                    "        SELECT * FROM inboxReports\n" +
                    "        WHERE forUserId = :userId AND UPPER(name) LIKE :filter\n" +
                    "        ORDER BY userName ASC\n" +
                    "        LIMIT :limit OFFSET :offset")
    List<InboxReport> loadReportsByUserName(String userId, int offset, int limit, String filter);

    /**
     * Counts the rows matching the same user and filter as the paged queries, so callers can work
     * out how many pages there are.
     */
    @Query(
            "\n" +
                    "        SELECT Count(id) FROM inboxReports\n" +
                    "        WHERE forUserId = :userId AND UPPER(name) LIKE UPPER(:filter)")
    int getCountReports(String userId, String filter);
}
