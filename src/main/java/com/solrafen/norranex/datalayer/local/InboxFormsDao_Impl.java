/*
 * Moves InboxForm objects in and out of the inboxForms table of the RoomDatabase passed to the
 * constructor. Inserts bind each form's seven fields, the invitation key among them, through one
 * reusable adapter; loadForms reads one page of rows whose name matches a pattern, newest first;
 * removeUserForms empties the table through a shared DELETE statement. Dates pass through
 * TimestampConverter as Long values, with null kept as NULL. Each write runs in its own
 * transaction, and every method first checks it is not inside a suspending transaction.
 */
package com.solrafen.norranex.datalayer.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrafen.norranex.datalayer.local.converters.TimestampConverter;
import com.solrafen.norranex.datalayer.local.entities.InboxForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Room DAO for the inboxForms table.
 */
@SuppressWarnings("unchecked")
public final class InboxFormsDao_Impl implements InboxFormsDao {
  private final RoomDatabase __db;

  /**
   * Compiled once and reused by every insert call; it binds each InboxForm into the seven
   * placeholders below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfInboxForm;

  /**
   * One compiled DELETE kept for reuse; removeUserForms acquires it and releases it in a finally
   * block.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveUserForms;

  public InboxFormsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInboxForm = new EntityInsertionAdapter<InboxForm>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a form whose key is already stored overwrite that row instead of
        // failing, so inserting the same list twice leaves one copy of each form. The column order
        // fixes the bind indexes 1 to 7.
        return "INSERT OR REPLACE INTO `inboxForms` (`id`,`name`,`icon`,`createdDate`,`lastModifiedDate`,`ownerId`,`invitationKey`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InboxForm value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
        // A null date, or a null from the converter, is stored as NULL.
        final Long _tmp;
        _tmp = TimestampConverter.fromDate(value.getCreatedDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = TimestampConverter.fromDate(value.getLastModifiedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.getOwnerId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOwnerId());
        }
        // A missing invitation key is stored as NULL rather than an empty string.
        if (value.getInvitationKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getInvitationKey());
        }
      }
    };
    this.__preparedStmtOfRemoveUserForms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so executing this removes every row in the table.
        final String _query = "\n"
              + "        DELETE FROM inboxForms";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<InboxForm> loadForms(final String userId, final int offset, final int limit,
      final String filter) {
    // Unlike the forms query there is no ownerId condition, so the filter, limit and offset are
    // the only inputs that narrow the result.
    final String _sql = "\n"
            + "        SELECT * FROM inboxForms\n"
            + "        WHERE UPPER(name) LIKE UPPER(?)\n"
            + "        ORDER BY lastModifiedDate DESC\n"
            + "        LIMIT ? OFFSET ?";
    // The 3 is the number of placeholders; release in the finally below returns this query to its
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null filter binds NULL, and LIKE NULL is never true, so the result is an empty list.
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    _argIndex = 2;
    // Limit is bound second and offset third, following the SQL text rather than the parameter
    // order. With offset 0 and limit 25 the result is the 25 most recently modified matching
    // forms.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedDate");
      final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
      final int _cursorIndexOfInvitationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "invitationKey");
      final List<InboxForm> _result = new ArrayList<InboxForm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InboxForm _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final Date _tmpCreatedDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedDate);
        }
        _tmpCreatedDate = TimestampConverter.toDate(_tmp);
        final Date _tmpLastModifiedDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastModifiedDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastModifiedDate);
        }
        _tmpLastModifiedDate = TimestampConverter.toDate(_tmp_1);
        final String _tmpOwnerId;
        if (_cursor.isNull(_cursorIndexOfOwnerId)) {
          _tmpOwnerId = null;
        } else {
          _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
        }
        final String _tmpInvitationKey;
        if (_cursor.isNull(_cursorIndexOfInvitationKey)) {
          _tmpInvitationKey = null;
        } else {
          _tmpInvitationKey = _cursor.getString(_cursorIndexOfInvitationKey);
        }
        // Every argument is positional and must keep the InboxForm constructor's order.
        _item = new InboxForm(_tmpId,_tmpName,_tmpIcon,_tmpCreatedDate,_tmpLastModifiedDate,_tmpOwnerId,_tmpInvitationKey);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading a row throws, so the cursor is closed and the query released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final List<InboxForm> forms) {
    __db.assertNotSuspendingTransaction();
    // All forms go in one transaction: if one insert throws, endTransaction rolls back the whole
    // list.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInboxForm.insert(forms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeUserForms(final String userId) {
    __db.assertNotSuspendingTransaction();
    // Nothing is bound because the statement has no placeholder, so userId has no effect here.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveUserForms.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, inside finally, so the shared statement is freed even
      // on failure.
      __preparedStmtOfRemoveUserForms.release(_stmt);
    }
  }
}
