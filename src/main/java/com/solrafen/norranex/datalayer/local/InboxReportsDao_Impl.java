/*
 * Stores, clears and pages through inbox reports in the inboxReports table through Room. Writes go
 * through one INSERT OR REPLACE adapter built in the constructor, and a pooled DELETE statement
 * empties the table. The three paged loaders bind the same four arguments (user id, name pattern,
 * limit, offset), order the rows differently and map each row through identical
 * column-to-constructor code. Dates and file lists pass through TimestampConverter and
 * ReportFilesConverter in both directions, so what insert stores must be something the loaders can
 * convert back. getCountReports counts matching rows for a user and pattern without paging.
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

import com.solrafen.norranex.datalayer.local.converters.ReportFilesConverter;
import com.solrafen.norranex.datalayer.local.converters.TimestampConverter;
import com.solrafen.norranex.datalayer.local.entities.InboxReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class InboxReportsDao_Impl implements InboxReportsDao {
  /**
   * Database that the adapter, the DELETE statement and every query in this class run against.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by every insert call; it compiles the INSERT OR REPLACE statement and
   * binds one report per row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfInboxReport;

  /**
   * Pooled DELETE statement: removeAllReports must acquire it before use and release it afterwards
   * so later calls can reuse the compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllReports;

  public InboxReportsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 10 follow the column list in createQuery one for one, and changing the
    // order on one side without the other writes values into the wrong columns.
    this.__insertionAdapterOfInboxReport = new EntityInsertionAdapter<InboxReport>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a report that collides with a stored row on a unique key overwrites
        // that row instead of failing the whole batch.
        return "INSERT OR REPLACE INTO `inboxReports` (`id`,`formId`,`formName`,`name`,`timeStamp`,`userEmail`,`userName`,`userId`,`files`,`forUserId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InboxReport value) {
        // Each nullable field is checked first and bound as SQL NULL, so a null id is stored as
        // NULL rather than passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getFormId());
        }
        if (value.getFormName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormName());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        final Long _tmp;
        // The Date is turned into a Long by the converter; whatever Long it returns is stored, and
        // a null result is stored as NULL.
        _tmp = TimestampConverter.fromDate(value.getTimeStamp());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // The report owner's email, name and id are stored in the userEmail, userName and userId
        // columns, and the loaders read them back from those same columns.
        if (value.getReportOwnerEmail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReportOwnerEmail());
        }
        if (value.getReportOwnerName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getReportOwnerName());
        }
        if (value.getReportOwnerId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReportOwnerId());
        }
        final String _tmp_1;
        // The file list is stored as one string made by the converter and is parsed back by
        // toReportFiles when a row is read.
        _tmp_1 = ReportFilesConverter.fromReportFiles(value.getFiles());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getForUserId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getForUserId());
        }
      }
    };
    this.__preparedStmtOfRemoveAllReports = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause this removes every row for every user.
        final String _query = "\n"
                + "        DELETE FROM inboxReports";
        return _query;
      }
    };
  }

  /**
   * Empty because the converters here are called as static methods, so Room needs no converter
   * instances for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final List<InboxReport> formReports) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any row throws, endTransaction runs without
    // setTransactionSuccessful and none of the rows are kept; an empty list commits with nothing
    // written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInboxReport.insert(formReports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllReports() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so the shared statement goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllReports.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllReports.release(_stmt);
    }
  }

  @Override
  public List<InboxReport> loadReportsByTimeStamp(final String userid, final int offset,
      final int limit, final String filter) {
    // Example: offset 20 and limit 10 return the 21st to 30th newest matching reports. A null
    // userid binds NULL, and forUserId = NULL is never true in SQL, so the list comes back empty;
    // a null filter matches nothing for the same reason.
    final String _sql = "\n"
            + "        SELECT * FROM inboxReports\n"
            + "        WHERE forUserId = ? AND UPPER(name) LIKE ?\n"
            + "        ORDER BY timeStamp DESC\n"
            + "        LIMIT ? OFFSET ?";
    // Four placeholders; the query object comes from Room's pool and is handed back by release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    _argIndex = 2;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    // Limit is bound to slot 3 and offset to slot 4 because LIMIT comes before OFFSET in the SQL,
    // even though the method takes offset first.
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // Runs with no cancellation signal and without copying the cursor into memory.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once per query, not once per row; a missing column throws
      // here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfReportOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "userEmail");
      final int _cursorIndexOfReportOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfReportOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
      final int _cursorIndexOfForUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "forUserId");
      // Sized to the cursor's row count so the list does not grow while it is filled.
      final List<InboxReport> _result = new ArrayList<InboxReport>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InboxReport _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final Long _tmpFormId;
        // Checked for NULL before reading, because getLong would turn a NULL formId into 0 instead
        // of null.
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
        }
        final String _tmpFormName;
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _tmpFormName = null;
        } else {
          _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final Date _tmpTimeStamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        // A NULL timeStamp column reaches the converter as null, and the converter decides the
        // resulting Date.
        _tmpTimeStamp = TimestampConverter.toDate(_tmp);
        final String _tmpReportOwnerEmail;
        if (_cursor.isNull(_cursorIndexOfReportOwnerEmail)) {
          _tmpReportOwnerEmail = null;
        } else {
          _tmpReportOwnerEmail = _cursor.getString(_cursorIndexOfReportOwnerEmail);
        }
        final String _tmpReportOwnerName;
        if (_cursor.isNull(_cursorIndexOfReportOwnerName)) {
          _tmpReportOwnerName = null;
        } else {
          _tmpReportOwnerName = _cursor.getString(_cursorIndexOfReportOwnerName);
        }
        final String _tmpReportOwnerId;
        if (_cursor.isNull(_cursorIndexOfReportOwnerId)) {
          _tmpReportOwnerId = null;
        } else {
          _tmpReportOwnerId = _cursor.getString(_cursorIndexOfReportOwnerId);
        }
        final List _tmpFiles;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
        }
        // A NULL files column reaches the converter as null, and the converter decides the
        // resulting list.
        _tmpFiles = ReportFilesConverter.toReportFiles(_tmp_1);
        final String _tmpForUserId;
        if (_cursor.isNull(_cursorIndexOfForUserId)) {
          _tmpForUserId = null;
        } else {
          _tmpForUserId = _cursor.getString(_cursorIndexOfForUserId);
        }
        // Arguments follow the same field order that bind uses when the report is inserted.
        _item = new InboxReport(_tmpId,_tmpFormId,_tmpFormName,_tmpName,_tmpTimeStamp,_tmpReportOwnerEmail,_tmpReportOwnerName,_tmpReportOwnerId,_tmpFiles,_tmpForUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if a column lookup
      // or a conversion throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InboxReport> loadReportsByFormName(final String userid, final int offset,
      final int limit, final String filter) {
    // Both the name and the pattern are upper-cased, so a filter "%abc%" matches a name "ABC
    // report".
    final String _sql = "\n"
            + "        SELECT * FROM inboxReports\n"
            + "        WHERE forUserId = ? AND UPPER(name) LIKE UPPER(?)\n"
            + "        ORDER BY formName ASC\n"
            + "        LIMIT ? OFFSET ?";
    // Binding and row mapping are the same as in loadReportsByTimeStamp; here rows are ordered by
    // formName, A to Z.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    _argIndex = 2;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    // Offset goes in slot 4, after limit, matching the LIMIT ? OFFSET ? order in the SQL.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfReportOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "userEmail");
      final int _cursorIndexOfReportOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfReportOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
      final int _cursorIndexOfForUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "forUserId");
      final List<InboxReport> _result = new ArrayList<InboxReport>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InboxReport _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final Long _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
        }
        final String _tmpFormName;
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _tmpFormName = null;
        } else {
          _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final Date _tmpTimeStamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = TimestampConverter.toDate(_tmp);
        final String _tmpReportOwnerEmail;
        if (_cursor.isNull(_cursorIndexOfReportOwnerEmail)) {
          _tmpReportOwnerEmail = null;
        } else {
          _tmpReportOwnerEmail = _cursor.getString(_cursorIndexOfReportOwnerEmail);
        }
        final String _tmpReportOwnerName;
        if (_cursor.isNull(_cursorIndexOfReportOwnerName)) {
          _tmpReportOwnerName = null;
        } else {
          _tmpReportOwnerName = _cursor.getString(_cursorIndexOfReportOwnerName);
        }
        final String _tmpReportOwnerId;
        if (_cursor.isNull(_cursorIndexOfReportOwnerId)) {
          _tmpReportOwnerId = null;
        } else {
          _tmpReportOwnerId = _cursor.getString(_cursorIndexOfReportOwnerId);
        }
        final List _tmpFiles;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
        }
        _tmpFiles = ReportFilesConverter.toReportFiles(_tmp_1);
        final String _tmpForUserId;
        if (_cursor.isNull(_cursorIndexOfForUserId)) {
          _tmpForUserId = null;
        } else {
          _tmpForUserId = _cursor.getString(_cursorIndexOfForUserId);
        }
        // Each row becomes a new InboxReport, and the list keeps the formName order that the query
        // returned.
        _item = new InboxReport(_tmpId,_tmpFormId,_tmpFormName,_tmpName,_tmpTimeStamp,_tmpReportOwnerEmail,_tmpReportOwnerName,_tmpReportOwnerId,_tmpFiles,_tmpForUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InboxReport> loadReportsByUserName(final String userid, final int offset,
      final int limit, final String filter) {
    // Rows are ordered by userName, the column that holds the report owner's name.
    final String _sql = "\n"
            + "        SELECT * FROM inboxReports\n"
            + "        WHERE forUserId = ? AND UPPER(name) LIKE ?\n"
            + "        ORDER BY userName ASC\n"
            + "        LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    _argIndex = 2;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    // Offset goes in slot 4, after limit, matching the LIMIT ? OFFSET ? order in the SQL.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfReportOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "userEmail");
      final int _cursorIndexOfReportOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfReportOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
      final int _cursorIndexOfForUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "forUserId");
      final List<InboxReport> _result = new ArrayList<InboxReport>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InboxReport _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final Long _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
        }
        final String _tmpFormName;
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _tmpFormName = null;
        } else {
          _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final Date _tmpTimeStamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _tmpTimeStamp = TimestampConverter.toDate(_tmp);
        final String _tmpReportOwnerEmail;
        if (_cursor.isNull(_cursorIndexOfReportOwnerEmail)) {
          _tmpReportOwnerEmail = null;
        } else {
          _tmpReportOwnerEmail = _cursor.getString(_cursorIndexOfReportOwnerEmail);
        }
        final String _tmpReportOwnerName;
        if (_cursor.isNull(_cursorIndexOfReportOwnerName)) {
          _tmpReportOwnerName = null;
        } else {
          _tmpReportOwnerName = _cursor.getString(_cursorIndexOfReportOwnerName);
        }
        final String _tmpReportOwnerId;
        if (_cursor.isNull(_cursorIndexOfReportOwnerId)) {
          _tmpReportOwnerId = null;
        } else {
          _tmpReportOwnerId = _cursor.getString(_cursorIndexOfReportOwnerId);
        }
        final List _tmpFiles;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
        }
        // The stored file string is parsed back into a list the same way as in the other two
        // loaders.
        _tmpFiles = ReportFilesConverter.toReportFiles(_tmp_1);
        final String _tmpForUserId;
        if (_cursor.isNull(_cursorIndexOfForUserId)) {
          _tmpForUserId = null;
        } else {
          _tmpForUserId = _cursor.getString(_cursorIndexOfForUserId);
        }
        // Each row becomes a new InboxReport, added in userName order.
        _item = new InboxReport(_tmpId,_tmpFormId,_tmpFormName,_tmpName,_tmpTimeStamp,_tmpReportOwnerEmail,_tmpReportOwnerName,_tmpReportOwnerId,_tmpFiles,_tmpForUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountReports(final String userid, final String filter) {
    // Count(id) counts only rows whose id is not NULL. The user test and the upper-cased pattern
    // match loadReportsByFormName, but there is no LIMIT, so the result covers every page.
    final String _sql = "\n"
            + "        SELECT Count(id) FROM inboxReports\n"
            + "        WHERE forUserId = ? AND UPPER(name) LIKE UPPER(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null userid binds NULL, which matches no row, so the count is 0.
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    _argIndex = 2;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT without GROUP BY always returns one row, so the fallback to 0 only covers a cursor
      // that has no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every path, including when reading
      // the count throws.
      _cursor.close();
      _statement.release();
    }
  }
}
