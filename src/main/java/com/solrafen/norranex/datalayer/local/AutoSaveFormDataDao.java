/*
 * Declares Room data access for auto-saved form records. It covers insert, update and delete, a
 * lookup by id, a count per form, and a paged list for one user and one form.
 */
package com.solrafen.norranex.datalayer.local;

import androidx.annotation.Nullable;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData;

@Dao
public interface AutoSaveFormDataDao {
    /**
     * REPLACE overwrites a row that clashes on a key instead of failing, and the returned long is
     * the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(AutoSaveFormData item);

    @Update
    void update(AutoSaveFormData item);

    @Delete
    void delete(AutoSaveFormData item);

    @Query("SELECT * FROM autoSaveFormData WHERE id = :id")
    @Nullable
    AutoSaveFormData getItem(long id);

    /**
     * Counts rows for every owner, unlike the paged query, which also filters by user.
     */
    @Query("SELECT COUNT() FROM autoSaveFormData WHERE formId = :formId")
    int getCount(long formId);

    /**
     * Newest first. Rows with a NULL timestampUtc sort last, because SQLite orders NULL below
     * every value.
     */
    @Query("\n"
            + "        SELECT * FROM autoSaveFormData\n"
            + "        WHERE owner_userId = :userId AND formId = :formId\n"
            + "        ORDER BY timestampUtc DESC")
    DataSource.Factory<Integer, AutoSaveFormData> getAllDataByFormId(long userId, long formId);
}
