/*
 * Implements the auto-save data access over a RoomDatabase by binding each entity field to SQL
 * parameters and rebuilding entities from cursor rows. The constructor builds three statement
 * adapters, for insert, delete and update, and each write runs inside its own transaction. Reads
 * use one-off queries whose cursor and statement are released in finally blocks. The value and
 * timestamp columns pass through SFormValueConverter and TimestampConverter, and the two owner
 * columns are read back as one Owner object.
 */
package com.solrafen.norranex.datalayer.local;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.datalayer.local.converters.SFormValueConverter;
import com.solrafen.norranex.datalayer.local.converters.TimestampConverter;
import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AutoSaveFormDataDao_Impl implements AutoSaveFormDataDao {
  /**
   * Shared by every adapter and query; all three write methods open their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds seven columns in the order id, name, value, formId, timestampUtc, owner_userGUID,
   * owner_userId.
   */
  private final EntityInsertionAdapter<AutoSaveFormData> __insertionAdapterOfAutoSaveFormData;

  /**
   * Deletes by id only; no other field of the entity is read.
   */
  private final EntityDeletionOrUpdateAdapter<AutoSaveFormData> __deletionAdapterOfAutoSaveFormData;

  /**
   * Rewrites all seven columns and binds the id twice, once in SET and once in WHERE.
   */
  private final EntityDeletionOrUpdateAdapter<AutoSaveFormData> __updateAdapterOfAutoSaveFormData;

  public AutoSaveFormDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAutoSaveFormData = new EntityInsertionAdapter<AutoSaveFormData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `autoSaveFormData` (`id`,`name`,`value`,`formId`,`timestampUtc`,`owner_userGUID`,`owner_userId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final AutoSaveFormData entity) {
        // Each nullable field binds NULL instead of a value. Parameter indexes are 1-based and
        // must follow the column order in the query above.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // The converter turns the form value into text, and a null result is stored as NULL.
        final String _tmp = SFormValueConverter.fromSFormValue(entity.getValue());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // formId is a primitive long, so it is bound without a null check.
        statement.bindLong(4, entity.getFormId());
        // The converter turns the Date into a Long, and a null result is stored as NULL.
        final Long _tmp_1 = TimestampConverter.fromDate(entity.getTimestampUtc());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
        final AutoSaveFormData.Owner _tmpOwner = entity.getOwner();
        // An absent Owner writes NULL to both owner columns. Reading treats two NULL owner columns
        // as no owner, so a null Owner round-trips.
        if (_tmpOwner != null) {
          if (_tmpOwner.getUserGUID() == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, _tmpOwner.getUserGUID());
          }
          if (_tmpOwner.getUserId() == null) {
            statement.bindNull(7);
          } else {
            statement.bindLong(7, _tmpOwner.getUserId());
          }
        } else {
          statement.bindNull(6);
          statement.bindNull(7);
        }
      }
    };
    this.__deletionAdapterOfAutoSaveFormData = new EntityDeletionOrUpdateAdapter<AutoSaveFormData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `autoSaveFormData` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final AutoSaveFormData entity) {
        // With a null id the WHERE clause becomes id = NULL, which SQL never treats as true, so no
        // row is deleted.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfAutoSaveFormData = new EntityDeletionOrUpdateAdapter<AutoSaveFormData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint clash fail the statement instead of replacing rows.
        return "UPDATE OR ABORT `autoSaveFormData` SET `id` = ?,`name` = ?,`value` = ?,`formId` = ?,`timestampUtc` = ?,`owner_userGUID` = ?,`owner_userId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final AutoSaveFormData entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        final String _tmp = SFormValueConverter.fromSFormValue(entity.getValue());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        statement.bindLong(4, entity.getFormId());
        final Long _tmp_1 = TimestampConverter.fromDate(entity.getTimestampUtc());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
        final AutoSaveFormData.Owner _tmpOwner = entity.getOwner();
        if (_tmpOwner != null) {
          if (_tmpOwner.getUserGUID() == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, _tmpOwner.getUserGUID());
          }
          if (_tmpOwner.getUserId() == null) {
            statement.bindNull(7);
          } else {
            statement.bindLong(7, _tmpOwner.getUserId());
          }
        } else {
          statement.bindNull(6);
          statement.bindNull(7);
        }
        // Parameter 8 is the WHERE id. Binding the same id as parameter 1 leaves the key
        // unchanged, and a null id matches no row.
        if (entity.getId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getId());
        }
      }
    };
  }

  /**
   * Lists no converters, since both converters here are reached through static calls.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final AutoSaveFormData item) {
    // Throws if called from a suspending transaction context. The write commits only if
    // setTransactionSuccessful runs, so an exception in between rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the row that was inserted or that replaced an existing one.
      final long _result = __insertionAdapterOfAutoSaveFormData.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AutoSaveFormData item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the delete; the number of affected rows is discarded.
      __deletionAdapterOfAutoSaveFormData.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AutoSaveFormData item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update that matches no row completes without error.
      __updateAdapterOfAutoSaveFormData.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  @Nullable
  public AutoSaveFormData getItem(final long id) {
    final String _sql = "SELECT * FROM autoSaveFormData WHERE id = ?";
    // Takes a pooled statement sized for one argument; the release call in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Runs outside any transaction, without copying the cursor and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, and a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfTimestampUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampUtc");
      final int _cursorIndexOfUserGUID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userGUID");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userId");
      final AutoSaveFormData _result;
      // Only the first row is read; with no matching row the method returns null.
      if (_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final SFormValue _tmpValue;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfValue);
        }
        // The converter receives null when the column is NULL, so it decides what a missing value
        // becomes.
        _tmpValue = SFormValueConverter.toSFormValue(_tmp);
        final long _tmpFormId;
        // Read without a null check because the entity holds formId as a primitive long.
        _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
        final Date _tmpTimestampUtc;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimestampUtc)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimestampUtc);
        }
        _tmpTimestampUtc = TimestampConverter.toDate(_tmp_1);
        final AutoSaveFormData.Owner _tmpOwner;
        // An Owner is built when either owner column has a value, so a GUID with a NULL user id
        // gives Owner(guid, null).
        if (_cursor.isNull(_cursorIndexOfUserGUID) && _cursor.isNull(_cursorIndexOfUserId)) {
          _tmpOwner = null;
        } else {
          final String _tmpUserGUID;
          if (_cursor.isNull(_cursorIndexOfUserGUID)) {
            _tmpUserGUID = null;
          } else {
            _tmpUserGUID = _cursor.getString(_cursorIndexOfUserGUID);
          }
          final Long _tmpUserId;
          if (_cursor.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
          }
          _tmpOwner = new AutoSaveFormData.Owner(_tmpUserGUID,_tmpUserId);
        }
        _result = new AutoSaveFormData(_tmpId,_tmpName,_tmpValue,_tmpFormId,_tmpTimestampUtc,_tmpOwner);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement in finally frees both even when
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount(final long formId) {
    final String _sql = "SELECT COUNT() FROM autoSaveFormData WHERE formId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // COUNT() yields one row; the 0 fallback covers a cursor that has none.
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

  @Override
  public DataSource.Factory<Integer, AutoSaveFormData> getAllDataByFormId(final long userId,
      final long formId) {
    final String _sql = "\n"
            + "        SELECT * FROM autoSaveFormData\n"
            + "        WHERE owner_userId = ? AND formId = ?\n"
            + "        ORDER BY timestampUtc DESC";
    // The statement is bound once here and shared by every data source the factory creates, so the
    // user and form ids stay the same across reloads.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, formId);
    return new DataSource.Factory<Integer, AutoSaveFormData>() {
      @Override
      @NonNull
      public LimitOffsetDataSource<AutoSaveFormData> create() {
        // The arguments are: no transaction wrap, register the observer immediately, and watch the
        // autoSaveFormData table. Writes to that table invalidate the current data source so the
        // pager loads a fresh one.
        return new LimitOffsetDataSource<AutoSaveFormData>(__db, _statement, false, true, "autoSaveFormData") {
          @Override
          @NonNull
          protected List<AutoSaveFormData> convertRows(@NonNull final Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(cursor, "formId");
            final int _cursorIndexOfTimestampUtc = CursorUtil.getColumnIndexOrThrow(cursor, "timestampUtc");
            final int _cursorIndexOfUserGUID = CursorUtil.getColumnIndexOrThrow(cursor, "owner_userGUID");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "owner_userId");
            // Capacity is the page's row count, so the list does not grow during the loop.
            final List<AutoSaveFormData> _result = new ArrayList<AutoSaveFormData>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row of the page
            // once.
            while(cursor.moveToNext()) {
              final AutoSaveFormData _item;
              final Long _tmpId;
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = cursor.getLong(_cursorIndexOfId);
              }
              final String _tmpName;
              if (cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = cursor.getString(_cursorIndexOfName);
              }
              final SFormValue _tmpValue;
              final String _tmp;
              if (cursor.isNull(_cursorIndexOfValue)) {
                _tmp = null;
              } else {
                _tmp = cursor.getString(_cursorIndexOfValue);
              }
              _tmpValue = SFormValueConverter.toSFormValue(_tmp);
              final long _tmpFormId;
              _tmpFormId = cursor.getLong(_cursorIndexOfFormId);
              final Date _tmpTimestampUtc;
              final Long _tmp_1;
              if (cursor.isNull(_cursorIndexOfTimestampUtc)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfTimestampUtc);
              }
              _tmpTimestampUtc = TimestampConverter.toDate(_tmp_1);
              final AutoSaveFormData.Owner _tmpOwner;
              // Same owner rule as getItem: an Owner is built unless both owner columns are NULL.
              if (cursor.isNull(_cursorIndexOfUserGUID) && cursor.isNull(_cursorIndexOfUserId)) {
                _tmpOwner = null;
              } else {
                final String _tmpUserGUID;
                if (cursor.isNull(_cursorIndexOfUserGUID)) {
                  _tmpUserGUID = null;
                } else {
                  _tmpUserGUID = cursor.getString(_cursorIndexOfUserGUID);
                }
                final Long _tmpUserId;
                if (cursor.isNull(_cursorIndexOfUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
                }
                _tmpOwner = new AutoSaveFormData.Owner(_tmpUserGUID,_tmpUserId);
              }
              _item = new AutoSaveFormData(_tmpId,_tmpName,_tmpValue,_tmpFormId,_tmpTimestampUtc,_tmpOwner);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }
}
