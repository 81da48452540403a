/*
 * Stores and reads Report rows in the SQLite reports table through Room. The constructor builds
 * one insertion adapter and one shared delete statement against the given database, and insert and
 * removeAllReports each run theirs inside a transaction of their own. The three load methods run
 * the same owner-and-name filtered, paged SELECT and differ only in their ORDER BY column; each
 * maps every cursor row back into a Report with a FormOwner rebuilt from the owner columns.
 * getCountReports applies the same WHERE clause without paging, so its total matches what the load
 * methods page through for the same arguments.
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
import com.solrafen.norranex.datalayer.local.entities.Report;
import com.solrafen.norranex.datalayer.local.entities.ReportFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Room DAO for the reports table. The embedded FormOwner is flattened into the three formOwner_
 * columns.
 */
@SuppressWarnings("unchecked")
public final class ReportsDao_Impl implements ReportsDao {
  /**
   * Database on which every statement and transaction in this class runs; the adapter and the
   * delete statement built in the constructor are tied to it as well.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert SQL and the per-Report binding below; only insert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfReport;

  /**
   * Compiled DELETE that removeAllReports borrows with acquire and hands back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllReports;

  /**
   * Only builds the statement holders and supplies their SQL through createQuery; nothing runs
   * against the database here.
   */
  public ReportsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReport = new EntityInsertionAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // Placeholders are matched by position in bind: 1 id, 5 timeStamp, 6 to 8 the userEmail,
        // userName and userId columns, 9 files, and 10 to 12 the owner. With OR REPLACE, a row
        // that collides on a unique or primary key makes SQLite delete the old row and insert the
        // new one, so inserting a report again overwrites it.
        return "INSERT OR REPLACE INTO `reports` (`id`,`formId`,`formName`,`name`,`timeStamp`,`userEmail`,`userName`,`userId`,`files`,`formOwner_guid`,`formOwner_id`,`formOwner_email`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        // Each nullable field is tested first and bound as SQL NULL, since bindString and bindLong
        // are only given non-null values; the same pattern repeats for every column below.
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
        // The Date goes through TimestampConverter to a Long, and a null result becomes a NULL
        // timeStamp column.
        _tmp = TimestampConverter.fromDate(value.getTimeStamp());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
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
        // The file list is stored as one string through ReportFilesConverter; the load methods
        // turn it back with toReportFiles.
        _tmp_1 = ReportFilesConverter.fromReportFiles(value.getFiles());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        final Report.FormOwner _tmpFormOwner = value.getFormOwner();
        // With no owner, all three owner columns become NULL, and such a row can never satisfy
        // formOwner_id = ? in the load or count queries, so it is stored but never returned by
        // them.
        if(_tmpFormOwner != null) {
          if (_tmpFormOwner.getGuid() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpFormOwner.getGuid());
          }
          // The owner id is a primitive long, so it is bound directly with no null check.
          stmt.bindLong(11, _tmpFormOwner.getId());
          if (_tmpFormOwner.getEmail() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpFormOwner.getEmail());
          }
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
      }
    };
    // Shared so that repeated removeAllReports calls reuse one compiled DELETE instead of
    // preparing it each time.
    this.__preparedStmtOfRemoveAllReports = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
              + "        DELETE FROM reports";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list; the converters used in this class are reached only through the static
   * calls above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final List<Report> reports) {
    // Room's guard that fails this blocking call when it is made where a suspending transaction is
    // in progress.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in under one transaction: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of this call. An empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReport.insert(reports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllReports() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllReports.acquire();
    __db.beginTransaction();
    try {
      // Removes every report whatever its owner; the number of deleted rows is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllReports.release(_stmt);
    }
  }

  @Override
  public List<Report> loadReportsByTimeStamp(final String appOwnerId, final int offset, final int limit,
      final String filter) {
    // Case-insensitive match on name: the caller supplies any wildcards, so a filter of "%ab%"
    // matches "Lab report", while "ab" alone matches only a name equal to "AB" in any case.
    // SQLite's built-in UPPER only maps ASCII letters.
    final String _sql = "\n"
            + "        SELECT * FROM reports\n"
            + "        WHERE formOwner_id = ? AND UPPER(name) LIKE UPPER(?)\n"
            + "        ORDER BY timeStamp DESC\n"
            + "        LIMIT ? OFFSET ?";
    // Takes a pooled query object sized for four bindings; release in the finally block returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null appOwnerId binds NULL, and formOwner_id = NULL is never true, so the list comes back
    // empty; a null filter does the same through LIKE.
    if (appOwnerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appOwnerId);
    }
    _argIndex = 2;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    // The SQL places LIMIT before OFFSET, the reverse of the parameter order. For example, offset
    // 20 and limit 10 bind 10 at position 3 and 20 at position 4 and return the 21st to 30th rows.
    // In SQLite a negative limit means no upper bound.
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // The false argument keeps the live cursor instead of a copy held in memory, so it must be
    // closed in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name because SELECT * doesn't fix their order in code; a missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfReportOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "userEmail");
      final int _cursorIndexOfReportOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfReportOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "formOwner_guid");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "formOwner_id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "formOwner_email");
      // Sized from the row count so the list does not grow while rows are added.
      final List<Report> _result = new ArrayList<Report>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Report _item;
        final Report.FormOwner _tmpFormOwner;
        final String _tmpId;
        // Testing isNull before reading keeps SQL NULL as Java null instead of the default value a
        // getter would return.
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
        // The stored Long goes back through TimestampConverter to a Date, receiving null when the
        // column is NULL.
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
        final List<ReportFile> _tmpFiles;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
        }
        // ReportFilesConverter rebuilds the list from the stored string and receives null for a
        // NULL column.
        _tmpFiles = ReportFilesConverter.toReportFiles(_tmp_1);
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final long _tmpId_1;
        // Read without an isNull test into a primitive long; the WHERE clause admits only rows
        // whose formOwner_id equals the bound id, so this column is never NULL here.
        _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        // A FormOwner is always built from the three columns, so each returned Report carries a
        // non-null owner.
        _tmpFormOwner = new Report.FormOwner(_tmpGuid,_tmpId_1,_tmpEmail);
        // Arguments follow the Report constructor's order; a column read into the wrong position
        // would compile as long as the types agree.
        _item = new Report(_tmpId,_tmpFormId,_tmpFormName,_tmpName,_tmpTimeStamp,_tmpReportOwnerEmail,_tmpReportOwnerName,_tmpReportOwnerId,_tmpFiles,_tmpFormOwner);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally frees both even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Report> loadReportsByFormName(final String appOwnerId, final int offset, final int limit,
      final String filter) {
    // Same filter and paging as loadReportsByTimeStamp, ordered by formName ascending; in SQLite
    // NULL sorts before any value, so reports with no form name come first.
    final String _sql = "\n"
            + "        SELECT * FROM reports\n"
            + "        WHERE formOwner_id = ? AND UPPER(name) LIKE UPPER(?)\n"
            + "        ORDER BY formName ASC\n"
            + "        LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (appOwnerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appOwnerId);
    }
    _argIndex = 2;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    _argIndex = 3;
    // Limit at position 3 and offset at position 4, as in the timestamp query.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // The mapping below is the same as in loadReportsByTimeStamp; only the row order differs.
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
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "formOwner_guid");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "formOwner_id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "formOwner_email");
      final List<Report> _result = new ArrayList<Report>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Report _item;
        final Report.FormOwner _tmpFormOwner;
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
        final List<ReportFile> _tmpFiles;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
        }
        _tmpFiles = ReportFilesConverter.toReportFiles(_tmp_1);
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final long _tmpId_1;
        // Never NULL here, for the same WHERE-clause reason as in loadReportsByTimeStamp.
        _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _tmpFormOwner = new Report.FormOwner(_tmpGuid,_tmpId_1,_tmpEmail);
        _item = new Report(_tmpId,_tmpFormId,_tmpFormName,_tmpName,_tmpTimeStamp,_tmpReportOwnerEmail,_tmpReportOwnerName,_tmpReportOwnerId,_tmpFiles,_tmpFormOwner);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Report> loadReportsByUserName(final String appOwnerId, final int offset, final int limit,
      final String filter) {
    // Ordered by the userName column, which is the one read into the report owner name, not the
    // form owner's fields.
    final String _sql = "\n"
            + "        SELECT * FROM reports\n"
            + "        WHERE formOwner_id = ? AND UPPER(name) LIKE UPPER(?)\n"
            + "        ORDER BY userName ASC\n"
            + "        LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (appOwnerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appOwnerId);
    }
    _argIndex = 2;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    _argIndex = 3;
    // Paging binds in the same order as the other load methods: limit first, then offset.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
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
      // The stored column names differ from the entity field names: userEmail, userName and userId
      // feed the reportOwner fields.
      final int _cursorIndexOfReportOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfReportOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "formOwner_guid");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "formOwner_id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "formOwner_email");
      final List<Report> _result = new ArrayList<Report>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Report _item;
        final Report.FormOwner _tmpFormOwner;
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
        final List<ReportFile> _tmpFiles;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFiles)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFiles);
        }
        _tmpFiles = ReportFilesConverter.toReportFiles(_tmp_1);
        final String _tmpGuid;
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _tmpGuid = null;
        } else {
          _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        }
        final long _tmpId_1;
        _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _tmpFormOwner = new Report.FormOwner(_tmpGuid,_tmpId_1,_tmpEmail);
        _item = new Report(_tmpId,_tmpFormId,_tmpFormName,_tmpName,_tmpTimeStamp,_tmpReportOwnerEmail,_tmpReportOwnerName,_tmpReportOwnerId,_tmpFiles,_tmpFormOwner);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountReports(final String appOwnerId, final String filter) {
    // Counts only non-NULL ids and has no LIMIT, so it gives the total behind the pages. For
    // example, 45 matches with limit 10 make 5 pages, at offsets 0, 10, 20, 30 and 40.
    final String _sql = "\n"
            + "        SELECT Count(id) FROM reports\n"
            + "        WHERE formOwner_id = ? AND UPPER(name) LIKE UPPER(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Null arguments bind NULL here too and yield a count of 0.
    if (appOwnerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appOwnerId);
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
      // An aggregate query yields one row; the 0 fallback covers a cursor that has none.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
