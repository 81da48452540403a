package com.solrafen.norranex.datalayer.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.solrafen.norranex.datalayer.local.entities.InboxForm;

import java.util.List;

/**
 * Query contract for the inboxForms table: the forms other users shared with the signed-in user.
 * ownerId there is the sharing user, and the table has no column for the receiving user, so it
 * holds one user's inbox; userId is taken for symmetry with FormsDao and not compared.
 */
@Dao
public interface InboxFormsDao {
    @Query("\n" +
            "        SELECT * FROM inboxForms\n" +
            "        WHERE UPPER(name) LIKE UPPER(:filter)\n" +
            "        ORDER BY lastModifiedDate DESC\n" +
            "        LIMIT :limit OFFSET :offset")
    List<InboxForm> loadForms(String userId, int offset, int limit, String filter);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<InboxForm> forms);

    @Query("DELETE FROM inboxForms")
    void removeUserForms(String userId);
}
