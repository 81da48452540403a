/*
 * Moves Form objects in and out of the forms table of the RoomDatabase passed to the constructor.
 * Writes bind each Form's seven fields through one insert adapter built up front, reads turn each
 * cursor row back into a new Form, and deletion reuses one shared prepared statement. Both dates
 * cross the boundary as Long values via TimestampConverter, and a null on either side stays SQL
 * NULL or Java null. Each write runs in its own transaction, and every method first checks it is
 * not inside a suspending transaction.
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
import com.solrafen.norranex.datalayer.local.entities.Form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Room DAO for the forms table: the forms a user owns, keyed by the server's form id.
 */
@SuppressWarnings("unchecked")
public final class FormsDao_Impl implements FormsDao {
  private final RoomDatabase __db;

  /**
   * Compiled once and reused by every insert call; it binds each Form into the seven placeholders
   * of the query below.
   */
  private final EntityInsertionAdapter __insertionAdapterOfForm;

  /**
   * One compiled DELETE kept for reuse; each acquire in removeUserForms is paired with a release
   * in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveUserForms;

  public FormsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfForm = new EntityInsertionAdapter<Form>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose key clashes with a stored row overwrite it instead of
        // failing. The column order here fixes the bind indexes 1 to 7 used in bind.
        return "INSERT OR REPLACE INTO `forms` (`id`,`name`,`icon`,`inviteCount`,`createdDate`,`lastModifiedDate`,`ownerId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Form value) {
        // The id is a primitive long and is always bound; every other column may be NULL.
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
        // A null invite count is stored as NULL, not 0, so reading it back gives null again.
        if (value.getInviteCount() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getInviteCount());
        }
        final Long _tmp;
        // Dates become Long first; if the converter gives null, the column gets NULL.
        _tmp = TimestampConverter.fromDate(value.getCreatedDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = TimestampConverter.fromDate(value.getLastModifiedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        if (value.getOwnerId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOwnerId());
        }
      }
    };
    this.__preparedStmtOfRemoveUserForms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
              + "        DELETE FROM forms\n"
              + "        WHERE ownerId = ?";
        return _query;
      }
    };
  }

  /**
   * TimestampConverter is called directly, so no converters need to be supplied.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * One page of the user's forms, most recently modified first. The pattern is uppercased here, so
   * "%abc%" also matches "ABC form".
   */
  @Override
  public List<Form> loadForms(final String userGUID, final int offset, final int limit,
      final String namePartUppercase) {
    final String _sql = "\n"
            + "        SELECT * FROM forms\n"
            + "        WHERE ownerId = ? AND UPPER(name) LIKE UPPER(?)\n"
            + "        ORDER BY lastModifiedDate DESC\n"
            + "        LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null userGUID binds NULL, and ownerId = NULL is never true in SQL, so the result is empty;
    // a null pattern likewise matches no row.
    if (userGUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userGUID);
    }
    _argIndex = 2;
    if (namePartUppercase == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, namePartUppercase);
    }
    _argIndex = 3;
    // Placeholders follow the SQL order, not the parameter order: limit is bound third, offset
    // fourth. With offset 20 and limit 10 the result is rows 21 to 30 of the newest-first order.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfInviteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteCount");
      final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
      final int _cursorIndexOfLastModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedDate");
      final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
      final List<Form> _result = new ArrayList<Form>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Form _item;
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
        final Integer _tmpInviteCount;
        if (_cursor.isNull(_cursorIndexOfInviteCount)) {
          _tmpInviteCount = null;
        } else {
          _tmpInviteCount = _cursor.getInt(_cursorIndexOfInviteCount);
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
        // Every argument is positional and must keep the Form constructor's order; swapping two of
        // the string fields would still compile.
        _item = new Form(_tmpId,_tmpName,_tmpIcon,_tmpInviteCount,_tmpCreatedDate,_tmpLastModifiedDate,_tmpOwnerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading a row throws, so the cursor is closed and the query returned to its
      // pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final List<Form> forms) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row. An empty list commits with nothing written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfForm.insert(forms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeUserForms(final String userGUID) {
    __db.assertNotSuspendingTransaction();
    // The value is bound before the transaction starts; only the delete itself runs inside it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveUserForms.acquire();
    int _argIndex = 1;
    if (userGUID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userGUID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends and inside finally, so the shared statement is freed
      // even when the delete throws.
      __preparedStmtOfRemoveUserForms.release(_stmt);
    }
  }
}
