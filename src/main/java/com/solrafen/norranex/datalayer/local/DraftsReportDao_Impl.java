/*
 * Maps DraftReport objects to and from the draftReport table through Room. The constructor
 * prepares four reusable statements: insert-or-replace, delete by id, full-row update and rename.
 * Each write method runs its statement inside a transaction that commits only if no exception
 * escapes. Reads turn cursor rows into DraftReport objects and fold the four owner_ columns into
 * an optional Owner. loadById reads one full row, while the two paged queries leave out the value
 * column and return factories of LIMIT/OFFSET data sources that watch the table. copy combines
 * loadById and insert under one outer transaction.
 */
package com.solrafen.norranex.datalayer.local;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.datalayer.local.converters.SFormValueConverter;
import com.solrafen.norranex.datalayer.local.converters.TimestampConverter;
import com.solrafen.norranex.datalayer.local.entities.DraftReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class DraftsReportDao_Impl implements DraftsReportDao {
  /**
   * Database that every statement and adapter below is bound to. It also owns the transactions
   * that the write methods open and close.
   */
  private final RoomDatabase __db;

  /**
   * Writes all eleven columns of a DraftReport in one statement, with the owner flattened into
   * four columns.
   */
  private final EntityInsertionAdapter<DraftReport> __insertionAdapterOfDraftReport;

  /**
   * Deletes by id only; none of the other fields of the passed DraftReport are used.
   */
  private final EntityDeletionOrUpdateAdapter<DraftReport> __deletionAdapterOfDraftReport;

  /**
   * Rewrites every column of the row whose id matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<DraftReport> __updateAdapterOfDraftReport;

  /**
   * Rename statement, acquired and bound per call, so rename needs only an id and a name and no
   * entity.
   */
  private final SharedSQLiteStatement __preparedStmtOfRename;

  public DraftsReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The SQL and bind order are fixed here. Each call to insert acquires the statement, binds the
    // DraftReport and executes it.
    this.__insertionAdapterOfDraftReport = new EntityInsertionAdapter<DraftReport>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict, OR REPLACE makes SQLite delete the clashing row before
        // inserting, so saving a draft that already has a row overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `draftReport` (`id`,`name`,`value`,`formName`,`formId`,`timestampUtc`,`isDeleted`,`owner_userGUID`,`owner_userId`,`owner_userName`,`owner_userEmail`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftReport value) {
        // A draft that has not been saved yet has a null id, which binds NULL. The id column's
        // schema then decides the stored id.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // SFormValue has no column type of its own, so it is stored as the string
        // SFormValueConverter produces. A null string stores NULL.
        final String _tmp = SFormValueConverter.fromSFormValue(value.getValue());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getFormName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFormName());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormId());
        }
        // Date is stored as the Long that TimestampConverter returns, and NULL when that Long is
        // null.
        final Long _tmp_1 = TimestampConverter.fromDate(value.getTimestampUtc());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        // isDeleted is a primitive boolean, so it is never NULL in the row: true becomes 1 and
        // false becomes 0.
        final int _tmp_2 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        // Owner is flattened into the columns owner_userGUID, owner_userId, owner_userName and
        // owner_userEmail. A null Owner writes NULL to all four, which the read paths turn back
        // into a null owner.
        final DraftReport.Owner _tmpOwner = value.getOwner();
        if (_tmpOwner != null) {
          if (_tmpOwner.getUserGUID() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpOwner.getUserGUID());
          }
          if (_tmpOwner.getUserId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindLong(9, _tmpOwner.getUserId());
          }
          if (_tmpOwner.getUserName() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpOwner.getUserName());
          }
          if (_tmpOwner.getUserEmail() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpOwner.getUserEmail());
          }
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
      }
    };
    // The key is bound from getId(). If the id is null, the WHERE clause becomes id = NULL, which
    // SQL treats as never true, so nothing is deleted.
    this.__deletionAdapterOfDraftReport = new EntityDeletionOrUpdateAdapter<DraftReport>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `draftReport` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftReport value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // Parameters 1 to 11 follow the same order as the insert. Parameter 12 is the id again, used
    // to pick the row.
    this.__updateAdapterOfDraftReport = new EntityDeletionOrUpdateAdapter<DraftReport>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement and throw. If no row has the
        // id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `draftReport` SET `id` = ?,`name` = ?,`value` = ?,`formName` = ?,`formId` = ?,`timestampUtc` = ?,`isDeleted` = ?,`owner_userGUID` = ?,`owner_userId` = ?,`owner_userName` = ?,`owner_userEmail` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftReport value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final String _tmp = SFormValueConverter.fromSFormValue(value.getValue());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getFormName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFormName());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormId());
        }
        final Long _tmp_1 = TimestampConverter.fromDate(value.getTimestampUtc());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final int _tmp_2 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final DraftReport.Owner _tmpOwner = value.getOwner();
        if (_tmpOwner != null) {
          if (_tmpOwner.getUserGUID() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpOwner.getUserGUID());
          }
          if (_tmpOwner.getUserId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindLong(9, _tmpOwner.getUserId());
          }
          if (_tmpOwner.getUserName() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpOwner.getUserName());
          }
          if (_tmpOwner.getUserEmail() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpOwner.getUserEmail());
          }
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
        // The WHERE id is bound from the same getId(), so the SET id = ? above rewrites the id to
        // the value it already has. A null id matches no row.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getId());
        }
      }
    };
    // Parameter 1 is the new name and parameter 2 is the id, and rename binds them in that order.
    this.__preparedStmtOfRename = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE draftReport SET name = ? WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Empty because the converters here are reached through static calls, so the database has no
   * converter instances to supply.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * The load and the insert run inside one transaction. If either throws, setTransactionSuccessful
   * is skipped and endTransaction rolls back, so no half-made copy remains.
   */
  @Override
  public void copy(final long id) {
    __db.beginTransaction();
    try {
      // Passing this object means loadById and insert run through this implementation. The
      // transaction that insert begins nests inside the outer one and commits only when the outer
      // one does.
      DraftsReportDao.DefaultImpls.copy(DraftsReportDao_Impl.this, id);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DraftReport draftReport) {
    // Makes sure this blocking call is not made from a thread outside a suspending Room
    // transaction that is in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the id and executes the delete. The number of rows affected is not returned to the
      // caller.
      __deletionAdapterOfDraftReport.handle(draftReport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final DraftReport draftReport) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid that SQLite reports for the inserted row. For a new draft, that is the
      // id the caller should store back on the entity.
      long _result = __insertionAdapterOfDraftReport.insertAndReturnId(draftReport);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DraftReport loadById(final long id) {
    // Reads every column, including value, which is the only column the paged queries do not
    // select.
    final String _sql = "\n"
            + "        SELECT * FROM draftReport\n"
            + "        WHERE id = ?";
    // Takes a pooled query object with one argument slot. The finally block releases it back to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The query runs directly on the database with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so they do not depend on the table's column order.
      // A missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfTimestampUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampUtc");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfOwnerUserGUID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userGUID");
      final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userId");
      final int _cursorIndexOfOwnerUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userName");
      final int _cursorIndexOfOwnerUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userEmail");
      final DraftReport _result;
      // Only the first row is read, and an unknown id returns null. copy relies on this result.
      if(_cursor.moveToFirst()) {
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
        // The stored string, or null, is handed to SFormValueConverter to rebuild the form value.
        _tmpValue = SFormValueConverter.toSFormValue(_tmp);
        final String _tmpFormName;
        if (_cursor.isNull(_cursorIndexOfFormName)) {
          _tmpFormName = null;
        } else {
          _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
        }
        final String _tmpFormId;
        if (_cursor.isNull(_cursorIndexOfFormId)) {
          _tmpFormId = null;
        } else {
          _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        }
        final Date _tmpTimestampUtc;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTimestampUtc)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTimestampUtc);
        }
        _tmpTimestampUtc = TimestampConverter.toDate(_tmp_1);
        final boolean _tmpIsDeleted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDeleted);
        // Any nonzero stored value reads as deleted, matching the 1/0 written on insert and
        // update.
        _tmpIsDeleted = _tmp_2 != 0;
        final DraftReport.Owner _tmpOwner;
        // An Owner is built unless all four owner columns are NULL. Example: only owner_userEmail
        // set gives an Owner with three null fields and that email. The round trip is asymmetric:
        // an Owner saved with all four fields null reads back as a null owner.
        if ( ! (_cursor.isNull(_cursorIndexOfOwnerUserGUID) && _cursor.isNull(_cursorIndexOfOwnerUserId) && _cursor.isNull(_cursorIndexOfOwnerUserName) && _cursor.isNull(_cursorIndexOfOwnerUserEmail))) {
          final String _tmpUserGUID;
          if (_cursor.isNull(_cursorIndexOfOwnerUserGUID)) {
            _tmpUserGUID = null;
          } else {
            _tmpUserGUID = _cursor.getString(_cursorIndexOfOwnerUserGUID);
          }
          final Long _tmpUserId;
          if (_cursor.isNull(_cursorIndexOfOwnerUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = _cursor.getLong(_cursorIndexOfOwnerUserId);
          }
          final String _tmpUserName;
          if (_cursor.isNull(_cursorIndexOfOwnerUserName)) {
            _tmpUserName = null;
          } else {
            _tmpUserName = _cursor.getString(_cursorIndexOfOwnerUserName);
          }
          final String _tmpUserEmail;
          if (_cursor.isNull(_cursorIndexOfOwnerUserEmail)) {
            _tmpUserEmail = null;
          } else {
            _tmpUserEmail = _cursor.getString(_cursorIndexOfOwnerUserEmail);
          }
          _tmpOwner = new DraftReport.Owner(_tmpUserGUID,_tmpUserId,_tmpUserName,_tmpUserEmail);
        }  else  {
          _tmpOwner = null;
        }
        // The constructor takes owner before isDeleted, which is not the order of the table
        // columns.
        _result = new DraftReport(_tmpId,_tmpName,_tmpValue,_tmpFormName,_tmpFormId,_tmpTimestampUtc,_tmpOwner,_tmpIsDeleted);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement returns both the database resources and
      // the pooled query object.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The statement is bound once here and shared by every data source the factory creates. A null
   * userGUID compares owner_userGUID = NULL, which matches no row. The second argument is used
   * unchanged as a LIKE pattern, so the caller supplies any wildcards. Example: "%TAX%" matches a
   * formName of "Tax return" once it is uppercased.
   */
  @Override
  public DataSource.Factory loadDraftReportsByFormName(final String userGUID,
      final String formNamePartUppercase) {
    // value is not selected, which keeps page rows small. Rows sort by formName from Z to A.
    final String _sql = "\n"
            + "        SELECT id, name, formName, formId, timestampUtc, isDeleted, owner_userGUID, owner_userId, owner_userName, owner_userEmail FROM draftReport\n"
            + "        WHERE owner_userGUID = ? AND UPPER(formName) LIKE ?\n"
            + "        ORDER BY formName DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userGUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userGUID);
    }
    _argIndex = 2;
    if (formNamePartUppercase == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formNamePartUppercase);
    }
    // Each create() builds a new data source over the same statement. Naming draftReport lets the
    // source be invalidated when that table changes, after which the pager asks the factory for a
    // fresh one.
    return new DataSource.Factory<Integer, DraftReport>() {

      @Override
      public LimitOffsetDataSource<DraftReport> create() {
        return new LimitOffsetDataSource<DraftReport>(__db, _statement, false, true, "draftReport") {

          @Override
          protected List<DraftReport> convertRows(final Cursor _cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            final int _cursorIndexOfTimestampUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampUtc");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfOwnerUserGUID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userGUID");
            final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userId");
            final int _cursorIndexOfOwnerUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userName");
            final int _cursorIndexOfOwnerUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userEmail");
            // The list is sized from the cursor count, so a page of 20 rows never resizes it.
            final List<DraftReport> _result = new ArrayList<DraftReport>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final DraftReport _item;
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
              // The column was not selected, so every paged item has a null value. Call loadById
              // to get the full draft.
              final SFormValue _tmpValue = null;
              final String _tmpFormName;
              if (_cursor.isNull(_cursorIndexOfFormName)) {
                _tmpFormName = null;
              } else {
                _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
              }
              final String _tmpFormId;
              if (_cursor.isNull(_cursorIndexOfFormId)) {
                _tmpFormId = null;
              } else {
                _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
              }
              final Date _tmpTimestampUtc;
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfTimestampUtc)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfTimestampUtc);
              }
              _tmpTimestampUtc = TimestampConverter.toDate(_tmp);
              final boolean _tmpIsDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
              _tmpIsDeleted = _tmp_1 != 0;
              final DraftReport.Owner _tmpOwner;
              // Uses the same all-NULL rule as loadById to decide between a null owner and an
              // Owner built from the four columns.
              if ( ! (_cursor.isNull(_cursorIndexOfOwnerUserGUID) && _cursor.isNull(_cursorIndexOfOwnerUserId) && _cursor.isNull(_cursorIndexOfOwnerUserName) && _cursor.isNull(_cursorIndexOfOwnerUserEmail))) {
                final String _tmpUserGUID;
                if (_cursor.isNull(_cursorIndexOfOwnerUserGUID)) {
                  _tmpUserGUID = null;
                } else {
                  _tmpUserGUID = _cursor.getString(_cursorIndexOfOwnerUserGUID);
                }
                final Long _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfOwnerUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getLong(_cursorIndexOfOwnerUserId);
                }
                final String _tmpUserName;
                if (_cursor.isNull(_cursorIndexOfOwnerUserName)) {
                  _tmpUserName = null;
                } else {
                  _tmpUserName = _cursor.getString(_cursorIndexOfOwnerUserName);
                }
                final String _tmpUserEmail;
                if (_cursor.isNull(_cursorIndexOfOwnerUserEmail)) {
                  _tmpUserEmail = null;
                } else {
                  _tmpUserEmail = _cursor.getString(_cursorIndexOfOwnerUserEmail);
                }
                _tmpOwner = new DraftReport.Owner(_tmpUserGUID,_tmpUserId,_tmpUserName,_tmpUserEmail);
              }  else  {
                _tmpOwner = null;
              }
              _item = new DraftReport(_tmpId,_tmpName,_tmpValue,_tmpFormName,_tmpFormId,_tmpTimestampUtc,_tmpOwner,_tmpIsDeleted);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Same filter, binding and row mapping as loadDraftReportsByFormName, but the highest stored
   * timestampUtc comes first. SQLite treats NULL as smaller than any value, so drafts with no
   * timestamp come last.
   */
  @Override
  public DataSource.Factory loadDraftReportsByTimestampUtc(final String userGUID,
      final String formNamePartUppercase) {
    final String _sql = "\n"
            + "        SELECT id, name, formName, formId, timestampUtc, isDeleted, owner_userGUID, owner_userId, owner_userName, owner_userEmail FROM draftReport\n"
            + "        WHERE owner_userGUID = ? AND UPPER(formName) LIKE ?\n"
            + "        ORDER BY timestampUtc DESC";
    // The two arguments are bound once, in the same order as the WHERE clause: owner GUID first,
    // then the name pattern.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userGUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userGUID);
    }
    _argIndex = 2;
    if (formNamePartUppercase == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formNamePartUppercase);
    }
    return new DataSource.Factory<Integer, DraftReport>() {

      @Override
      public LimitOffsetDataSource<DraftReport> create() {
        // The data source re-runs the shared statement with LIMIT and OFFSET added for each page
        // requested.
        return new LimitOffsetDataSource<DraftReport>(__db, _statement, false, true, "draftReport") {

          @Override
          protected List<DraftReport> convertRows(final Cursor _cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            final int _cursorIndexOfTimestampUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampUtc");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfOwnerUserGUID = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userGUID");
            final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userId");
            final int _cursorIndexOfOwnerUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userName");
            final int _cursorIndexOfOwnerUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_userEmail");
            final List<DraftReport> _result = new ArrayList<DraftReport>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final DraftReport _item;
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
              // value is absent from this query too, so each item carries a null form value.
              final SFormValue _tmpValue = null;
              final String _tmpFormName;
              if (_cursor.isNull(_cursorIndexOfFormName)) {
                _tmpFormName = null;
              } else {
                _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
              }
              final String _tmpFormId;
              if (_cursor.isNull(_cursorIndexOfFormId)) {
                _tmpFormId = null;
              } else {
                _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
              }
              final Date _tmpTimestampUtc;
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfTimestampUtc)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfTimestampUtc);
              }
              _tmpTimestampUtc = TimestampConverter.toDate(_tmp);
              final boolean _tmpIsDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
              _tmpIsDeleted = _tmp_1 != 0;
              final DraftReport.Owner _tmpOwner;
              // An Owner is built unless all four owner columns are NULL, the same rule as the
              // other read paths.
              if ( ! (_cursor.isNull(_cursorIndexOfOwnerUserGUID) && _cursor.isNull(_cursorIndexOfOwnerUserId) && _cursor.isNull(_cursorIndexOfOwnerUserName) && _cursor.isNull(_cursorIndexOfOwnerUserEmail))) {
                final String _tmpUserGUID;
                if (_cursor.isNull(_cursorIndexOfOwnerUserGUID)) {
                  _tmpUserGUID = null;
                } else {
                  _tmpUserGUID = _cursor.getString(_cursorIndexOfOwnerUserGUID);
                }
                final Long _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfOwnerUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getLong(_cursorIndexOfOwnerUserId);
                }
                final String _tmpUserName;
                if (_cursor.isNull(_cursorIndexOfOwnerUserName)) {
                  _tmpUserName = null;
                } else {
                  _tmpUserName = _cursor.getString(_cursorIndexOfOwnerUserName);
                }
                final String _tmpUserEmail;
                if (_cursor.isNull(_cursorIndexOfOwnerUserEmail)) {
                  _tmpUserEmail = null;
                } else {
                  _tmpUserEmail = _cursor.getString(_cursorIndexOfOwnerUserEmail);
                }
                _tmpOwner = new DraftReport.Owner(_tmpUserGUID,_tmpUserId,_tmpUserName,_tmpUserEmail);
              }  else  {
                _tmpOwner = null;
              }
              _item = new DraftReport(_tmpId,_tmpName,_tmpValue,_tmpFormName,_tmpFormId,_tmpTimestampUtc,_tmpOwner,_tmpIsDeleted);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns the number of rows whose id matched. Example: rename(5, "Q3") returns 0 when no draft
   * has id 5, and the name is left untouched everywhere.
   */
  @Override
  public int rename(final long id, final String name) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts. It is released only after
    // endTransaction, so it is not handed out while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRename.acquire();
    int _argIndex = 1;
    // A null name is stored as NULL, not rejected.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Runs the UPDATE and returns how many rows it changed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRename.release(_stmt);
    }
  }

  /**
   * The count that handle reports is not returned, so updating a draft with no matching row fails
   * silently.
   */
  @Override
  public void update(final DraftReport draftReport) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds all twelve parameters from the entity and executes UPDATE OR ABORT inside this
      // transaction.
      __updateAdapterOfDraftReport.handle(draftReport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
