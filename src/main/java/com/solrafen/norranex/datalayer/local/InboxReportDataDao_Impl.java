/*
 * Writes InboxReportData rows and reads one back by id. insert runs the shared insertion adapter
 * inside a transaction; loadInboxReportData binds the id, maps at most the first matching row, and
 * frees the cursor and statement in a finally block.
 */
package com.solrafen.norranex.datalayer.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrafen.norranex.datalayer.local.entities.RawData;
import com.solrafen.norranex.datalayer.local.entities.InboxReportData;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the inboxReportData table. The embedded RawData is flattened into the single column
 * rawData_dataStr.
 */
@SuppressWarnings("unchecked")
public final class InboxReportDataDao_Impl implements InboxReportDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfInboxReportData;

  public InboxReportDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInboxReportData = new EntityInsertionAdapter<InboxReportData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row that clashes with a stored one on a unique key replaces it, so
        // re-inserting a report overwrites it.
        return "INSERT OR REPLACE INTO `inboxReportData` (`id`,`ownerId`,`appDbId`,`rawData_dataStr`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InboxReportData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getOwnerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOwnerId());
        }
        if (value.getAppDbId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppDbId());
        }
        final RawData _tmpRawData;
        _tmpRawData = value.getRawData();
        // A null RawData and a RawData with a null dataStr are both stored as NULL, so either one
        // reads back as a null RawData.
        if (_tmpRawData == null) {
          stmt.bindNull(4);
        } else {
          if (_tmpRawData.getDataStr() != null) {
            stmt.bindString(4, _tmpRawData.getDataStr());
          } else {
            stmt.bindNull(4);
          }
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final InboxReportData data) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful has to run before endTransaction; if the insert throws, it is
    // skipped and the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInboxReportData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public InboxReportData loadInboxReportData(final String reportId) {
    final String _sql = "\n"
            + "        SELECT * FROM inboxReportData\n"
            + "        WHERE id = ?";
    // The pooled statement has one argument slot and is handed back by release() in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null reportId binds NULL, and "id = NULL" matches no row, so the method then returns null.
    if (reportId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, reportId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if a column is missing from the result, so renaming a column requires changing
      // these names.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerId");
      final int _cursorIndexOfAppDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "appDbId");
      final int _cursorIndexOfRawDataDataStr = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData_dataStr");
      final InboxReportData _result;
      // Only the first row is read; with no match the result is null.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpOwnerId;
        if (_cursor.isNull(_cursorIndexOfOwnerId)) {
          _tmpOwnerId = null;
        } else {
          _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
        }
        final String _tmpAppDbId;
        if (_cursor.isNull(_cursorIndexOfAppDbId)) {
          _tmpAppDbId = null;
        } else {
          _tmpAppDbId = _cursor.getString(_cursorIndexOfAppDbId);
        }
        final RawData _tmpRawData;
        // A NULL column gives a null RawData, not a RawData with a null dataStr.
        if (! (_cursor.isNull(_cursorIndexOfRawDataDataStr))) {
          _tmpRawData = new RawData();
          final String _tmpDataStr;
          if (_cursor.isNull(_cursorIndexOfRawDataDataStr)) {
            _tmpDataStr = null;
          } else {
            _tmpDataStr = _cursor.getString(_cursorIndexOfRawDataDataStr);
          }
          _tmpRawData.setDataStr(_tmpDataStr);
        }  else  {
          _tmpRawData = null;
        }
        _result = new InboxReportData(_tmpId,_tmpOwnerId,_tmpAppDbId,_tmpRawData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is always closed and the statement returned.
      _cursor.close();
      _statement.release();
    }
  }
}
