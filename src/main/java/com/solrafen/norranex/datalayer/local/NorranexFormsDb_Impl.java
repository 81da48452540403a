/*
 * Defines the local SQLite schema and hands out data access objects for it, on top of the Room
 * library. createOpenHelper wraps a RoomOpenHelper delegate that creates the eleven tables on a
 * fresh file, drops them on a destructive migration, enables foreign keys on every open, and
 * checks an existing file table by table against the expected shape. clearAllTables empties every
 * table in one transaction and then compacts the file. The invalidation tracker and the converter
 * map both follow the same table and DAO lists. Each DAO getter builds its implementation once
 * with double-checked locking on this instance and caches it in a volatile field.
 */
package com.solrafen.norranex.datalayer.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database implementation for NorranexFormsDb. It owns the schema of eleven tables, checks an
 * existing file against it on open, and hands out one lazily created instance of each DAO.
 */
public final class NorranexFormsDb_Impl extends NorranexFormsDb {
  /**
   * Nine cached DAO instances, each null until its getter first runs and then fixed for the life
   * of this database; volatile lets a reader that skips the lock still see a fully built object
   * written by another thread.
   */
  private volatile DraftsReportDao _draftsReportDao;

  private volatile ReportsDao _reportsDao;

  /**
   * Filled by reportsDataDao(), whose name differs from this field's.
   */
  private volatile ReportDataDao _reportDataDao;

  private volatile FormsDao _formsDao;

  private volatile InboxFormsDao _inboxFormsDao;

  private volatile TemplatesDao _templatesDao;

  private volatile InboxReportsDao _inboxReportsDao;

  private volatile InboxReportDataDao _inboxReportDataDao;

  /**
   * No DAO field exists for templateCategories or template_category_join, so the nine DAOs do not
   * map one to one onto the eleven tables.
   */
  private volatile AutoSaveFormDataDao _autoSaveFormDataDao;

  /**
   * Builds the open helper but does not open the file; the delegate's callbacks run only when a
   * readable or writable database is first requested.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 16 is the schema version handed to RoomOpenHelper; the first string passed after the
    // delegate is the same value that createAllTables writes into room_master_table, so the stored
    // value and this one agree on a file this class created.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      // Runs only for a brand new file, before onCreate; IF NOT EXISTS lets a partly built file
      // get its missing tables without an error for the ones already there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL, so inserting null assigns the
        // next rowid and ids are never reused after deletes; formId here is TEXT, while
        // autoSaveFormData stores formId as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `draftReport` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `value` TEXT, `formName` TEXT NOT NULL, `formId` TEXT NOT NULL, `timestampUtc` INTEGER, `isDeleted` INTEGER NOT NULL, `owner_userGUID` TEXT NOT NULL, `owner_userId` INTEGER, `owner_userName` TEXT NOT NULL, `owner_userEmail` TEXT NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_draftReport_name` ON `draftReport` (`name`)");
        // The key is a TEXT id with no autoincrement, so each insert must carry its own id; the
        // formOwner columns are NOT NULL while the other report fields may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reports` (`id` TEXT NOT NULL, `formId` INTEGER, `formName` TEXT, `name` TEXT, `timeStamp` INTEGER, `userEmail` TEXT, `userName` TEXT, `userId` TEXT, `files` TEXT, `formOwner_guid` TEXT NOT NULL, `formOwner_id` INTEGER NOT NULL, `formOwner_email` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_reports_name` ON `reports` (`name`)");
        // id is both the primary key and a foreign key to reports.id, so each report has at most
        // one reportData row; with foreign keys on, deleting report "r1" also deletes reportData
        // "r1", and inserting "r2" fails unless reports already has "r2".
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reportData` (`id` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `appDbId` TEXT NOT NULL, `rawData_dataStr` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `reports`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_reportData_ownerId` ON `reportData` (`ownerId`)");
        // forms id is INTEGER NOT NULL without AUTOINCREMENT, so callers supply ids; the index on
        // ownerId serves lookups by owner.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `forms` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `inviteCount` INTEGER, `createdDate` INTEGER NOT NULL, `lastModifiedDate` INTEGER NOT NULL, `ownerId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_forms_ownerId` ON `forms` (`ownerId`)");
        // inboxForms matches forms except that it lacks inviteCount and adds a required
        // invitationKey, and it indexes name instead of ownerId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `inboxForms` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `createdDate` INTEGER NOT NULL, `lastModifiedDate` INTEGER NOT NULL, `ownerId` TEXT NOT NULL, `invitationKey` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_inboxForms_name` ON `inboxForms` (`name`)");
        // inboxReports repeats the reports columns but replaces the three formOwner columns with a
        // single required forUserId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `inboxReports` (`id` TEXT NOT NULL, `formId` INTEGER, `formName` TEXT, `name` TEXT, `timeStamp` INTEGER, `userEmail` TEXT, `userName` TEXT, `userId` TEXT, `files` TEXT, `forUserId` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_inboxReports_name` ON `inboxReports` (`name`)");
        // Same shape and one-to-one cascade as reportData, but tied to inboxReports, so deleting
        // an inbox report removes only its inbox data row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `inboxReportData` (`id` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `appDbId` TEXT NOT NULL, `rawData_dataStr` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `inboxReports`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_inboxReportData_ownerId` ON `inboxReportData` (`ownerId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `templates` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `icon` TEXT NOT NULL, `description` TEXT, `screenshots` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_templates_title` ON `templates` (`title`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `templateCategories` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `icon` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_templateCategories_title` ON `templateCategories` (`title`)");
        // The two-column primary key stops the same template and category pair from being stored
        // twice; both foreign keys cascade on update and delete, and DEFERRABLE INITIALLY DEFERRED
        // checks them at commit, so a join row may be written before its template or category
        // inside one transaction.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `template_category_join` (`template_Id` TEXT NOT NULL, `category_Id` TEXT NOT NULL, PRIMARY KEY(`template_Id`, `category_Id`), FOREIGN KEY(`template_Id`) REFERENCES `templates`(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`category_Id`) REFERENCES `templateCategories`(`id`) ON UPDATE CASCADE ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_template_category_join_template_Id` ON `template_category_join` (`template_Id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_template_category_join_category_Id` ON `template_category_join` (`category_Id`)");
        // Same AUTOINCREMENT id scheme as draftReport; timestampUtc is NOT NULL here, unlike in
        // draftReport, and rows are indexed by formId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `autoSaveFormData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `value` TEXT, `formId` INTEGER NOT NULL, `timestampUtc` INTEGER NOT NULL, `owner_userGUID` TEXT NOT NULL, `owner_userId` INTEGER)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_autoSaveFormData_formId` ON `autoSaveFormData` (`formId`)");
        // room_master_table holds the schema identity that RoomOpenHelper reads back on later
        // opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 together with INSERT OR REPLACE keeps a single row, so running this
        // again overwrites the stored hash instead of adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ffcb8cbbf572e73b92ffb061fd51d2e7')");
      }

      // Called when Room recreates the schema instead of migrating it; all eleven tables are
      // dropped here and createAllTables is expected to run afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `draftReport`");
        _db.execSQL("DROP TABLE IF EXISTS `reports`");
        _db.execSQL("DROP TABLE IF EXISTS `reportData`");
        _db.execSQL("DROP TABLE IF EXISTS `forms`");
        _db.execSQL("DROP TABLE IF EXISTS `inboxForms`");
        _db.execSQL("DROP TABLE IF EXISTS `inboxReports`");
        _db.execSQL("DROP TABLE IF EXISTS `inboxReportData`");
        _db.execSQL("DROP TABLE IF EXISTS `templates`");
        _db.execSQL("DROP TABLE IF EXISTS `templateCategories`");
        _db.execSQL("DROP TABLE IF EXISTS `template_category_join`");
        _db.execSQL("DROP TABLE IF EXISTS `autoSaveFormData`");
        // mCallbacks may be null when no callbacks were registered, so each notification loop
        // checks it first.
        if (mCallbacks != null) {
          // Caching the size before looping means a callback added during the loop is not notified
          // in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a fresh file; it only forwards the event to registered
      // callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, new or existing, after creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before anything else so the tracker and callbacks below can already use
        // the database through this instance.
        mDatabase = _db;
        // SQLite leaves foreign keys off on each new connection, so without this line the ON
        // DELETE CASCADE rules declared above would not remove reportData, inboxReportData or join
        // rows.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking for the tables listed in createInvalidationTracker on this
        // connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears full-text search sync triggers before migrations run; none of the tables created
      // here is virtual.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs to run after a migration for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the tables one at a time in creation order and returns a failed result at the first
      // table whose stored shape differs, so a report names only that table even when later ones
      // also differ.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDraftReport = new HashMap<String, TableInfo.Column>(11);
        // Column arguments are name, declared type, NOT NULL flag, primary key position (0 for
        // none), default value and origin; id has a false NOT NULL flag because its CREATE
        // statement omits NOT NULL.
        _columnsDraftReport.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("formName", new TableInfo.Column("formName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("formId", new TableInfo.Column("formId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("timestampUtc", new TableInfo.Column("timestampUtc", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("owner_userGUID", new TableInfo.Column("owner_userGUID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("owner_userId", new TableInfo.Column("owner_userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("owner_userName", new TableInfo.Column("owner_userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftReport.put("owner_userEmail", new TableInfo.Column("owner_userEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set still takes part in the comparison, so a stored draftReport that has any
        // foreign key fails the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDraftReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDraftReport = new HashSet<TableInfo.Index>(1);
        // The false flag marks the index as non-unique, matching the plain CREATE INDEX statement.
        _indicesDraftReport.add(new TableInfo.Index("index_draftReport_name", false, Arrays.asList("name")));
        final TableInfo _infoDraftReport = new TableInfo("draftReport", _columnsDraftReport, _foreignKeysDraftReport, _indicesDraftReport);
        // Reads the table's columns, foreign keys and indices from the open file; a table that
        // does not exist reads back with none of the expected columns and so fails the comparison.
        final TableInfo _existingDraftReport = TableInfo.read(_db, "draftReport");
        // equals compares the table name, columns, foreign keys and indices, so a changed type,
        // nullability, key position or index is a mismatch even when the column names agree.
        if (!_infoDraftReport.equals(_existingDraftReport)) {
          // The message pairs the table name with the entity class name and prints the expected
          // and found descriptions for diagnosis.
          return new RoomOpenHelper.ValidationResult(false, "draftReport(com.solrafen.norranex.datalayer.local.entities.DraftReport).\n"
                  + " Expected:\n" + _infoDraftReport + "\n"
                  + " Found:\n" + _existingDraftReport);
        }
        final HashMap<String, TableInfo.Column> _columnsReports = new HashMap<String, TableInfo.Column>(12);
        // Unlike draftReport, this TEXT id is NOT NULL, and position 1 makes it the sole key
        // column.
        _columnsReports.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("formId", new TableInfo.Column("formId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("formName", new TableInfo.Column("formName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("userEmail", new TableInfo.Column("userEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("files", new TableInfo.Column("files", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("formOwner_guid", new TableInfo.Column("formOwner_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // formOwner_id must be INTEGER NOT NULL here, while owner_userId in draftReport is
        // nullable.
        _columnsReports.put("formOwner_id", new TableInfo.Column("formOwner_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReports.put("formOwner_email", new TableInfo.Column("formOwner_email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReports = new HashSet<TableInfo.Index>(1);
        _indicesReports.add(new TableInfo.Index("index_reports_name", false, Arrays.asList("name")));
        final TableInfo _infoReports = new TableInfo("reports", _columnsReports, _foreignKeysReports, _indicesReports);
        final TableInfo _existingReports = TableInfo.read(_db, "reports");
        if (!_infoReports.equals(_existingReports)) {
          return new RoomOpenHelper.ValidationResult(false, "reports(com.solrafen.norranex.datalayer.local.entities.Report).\n"
                  + " Expected:\n" + _infoReports + "\n"
                  + " Found:\n" + _existingReports);
        }
        final HashMap<String, TableInfo.Column> _columnsReportData = new HashMap<String, TableInfo.Column>(4);
        _columnsReportData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportData.put("ownerId", new TableInfo.Column("ownerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportData.put("appDbId", new TableInfo.Column("appDbId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportData.put("rawData_dataStr", new TableInfo.Column("rawData_dataStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReportData = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, on-delete action, on-update action, local
        // columns and referenced columns; CASCADE then NO ACTION matches ON DELETE CASCADE ON
        // UPDATE NO ACTION in the DDL.
        _foreignKeysReportData.add(new TableInfo.ForeignKey("reports", "CASCADE", "NO ACTION", Arrays.asList("id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesReportData = new HashSet<TableInfo.Index>(1);
        _indicesReportData.add(new TableInfo.Index("index_reportData_ownerId", false, Arrays.asList("ownerId")));
        final TableInfo _infoReportData = new TableInfo("reportData", _columnsReportData, _foreignKeysReportData, _indicesReportData);
        final TableInfo _existingReportData = TableInfo.read(_db, "reportData");
        if (!_infoReportData.equals(_existingReportData)) {
          return new RoomOpenHelper.ValidationResult(false, "reportData(com.solrafen.norranex.datalayer.local.entities.ReportData).\n"
                  + " Expected:\n" + _infoReportData + "\n"
                  + " Found:\n" + _existingReportData);
        }
        final HashMap<String, TableInfo.Column> _columnsForms = new HashMap<String, TableInfo.Column>(7);
        _columnsForms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForms.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForms.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // inviteCount is the only nullable column of forms.
        _columnsForms.put("inviteCount", new TableInfo.Column("inviteCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForms.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForms.put("lastModifiedDate", new TableInfo.Column("lastModifiedDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForms.put("ownerId", new TableInfo.Column("ownerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysForms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesForms = new HashSet<TableInfo.Index>(1);
        _indicesForms.add(new TableInfo.Index("index_forms_ownerId", false, Arrays.asList("ownerId")));
        final TableInfo _infoForms = new TableInfo("forms", _columnsForms, _foreignKeysForms, _indicesForms);
        final TableInfo _existingForms = TableInfo.read(_db, "forms");
        if (!_infoForms.equals(_existingForms)) {
          return new RoomOpenHelper.ValidationResult(false, "forms(com.solrafen.norranex.datalayer.local.entities.Form).\n"
                  + " Expected:\n" + _infoForms + "\n"
                  + " Found:\n" + _existingForms);
        }
        final HashMap<String, TableInfo.Column> _columnsInboxForms = new HashMap<String, TableInfo.Column>(7);
        _columnsInboxForms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxForms.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxForms.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxForms.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxForms.put("lastModifiedDate", new TableInfo.Column("lastModifiedDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxForms.put("ownerId", new TableInfo.Column("ownerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // invitationKey is the column inboxForms has that forms does not, and it is required.
        _columnsInboxForms.put("invitationKey", new TableInfo.Column("invitationKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInboxForms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInboxForms = new HashSet<TableInfo.Index>(1);
        _indicesInboxForms.add(new TableInfo.Index("index_inboxForms_name", false, Arrays.asList("name")));
        final TableInfo _infoInboxForms = new TableInfo("inboxForms", _columnsInboxForms, _foreignKeysInboxForms, _indicesInboxForms);
        final TableInfo _existingInboxForms = TableInfo.read(_db, "inboxForms");
        if (!_infoInboxForms.equals(_existingInboxForms)) {
          return new RoomOpenHelper.ValidationResult(false, "inboxForms(com.solrafen.norranex.datalayer.local.entities.InboxForm).\n"
                  + " Expected:\n" + _infoInboxForms + "\n"
                  + " Found:\n" + _existingInboxForms);
        }
        final HashMap<String, TableInfo.Column> _columnsInboxReports = new HashMap<String, TableInfo.Column>(10);
        _columnsInboxReports.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReports.put("formId", new TableInfo.Column("formId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReports.put("formName", new TableInfo.Column("formName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReports.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReports.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReports.put("userEmail", new TableInfo.Column("userEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReports.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReports.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReports.put("files", new TableInfo.Column("files", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // forUserId is required in inboxReports.
        _columnsInboxReports.put("forUserId", new TableInfo.Column("forUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInboxReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInboxReports = new HashSet<TableInfo.Index>(1);
        _indicesInboxReports.add(new TableInfo.Index("index_inboxReports_name", false, Arrays.asList("name")));
        final TableInfo _infoInboxReports = new TableInfo("inboxReports", _columnsInboxReports, _foreignKeysInboxReports, _indicesInboxReports);
        final TableInfo _existingInboxReports = TableInfo.read(_db, "inboxReports");
        if (!_infoInboxReports.equals(_existingInboxReports)) {
          return new RoomOpenHelper.ValidationResult(false, "inboxReports(com.solrafen.norranex.datalayer.local.entities.InboxReport).\n"
                  + " Expected:\n" + _infoInboxReports + "\n"
                  + " Found:\n" + _existingInboxReports);
        }
        final HashMap<String, TableInfo.Column> _columnsInboxReportData = new HashMap<String, TableInfo.Column>(4);
        _columnsInboxReportData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReportData.put("ownerId", new TableInfo.Column("ownerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReportData.put("appDbId", new TableInfo.Column("appDbId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInboxReportData.put("rawData_dataStr", new TableInfo.Column("rawData_dataStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInboxReportData = new HashSet<TableInfo.ForeignKey>(1);
        // Mirrors the reportData key check but points at inboxReports, so a file whose inbox data
        // references the wrong table fails here.
        _foreignKeysInboxReportData.add(new TableInfo.ForeignKey("inboxReports", "CASCADE", "NO ACTION", Arrays.asList("id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesInboxReportData = new HashSet<TableInfo.Index>(1);
        _indicesInboxReportData.add(new TableInfo.Index("index_inboxReportData_ownerId", false, Arrays.asList("ownerId")));
        final TableInfo _infoInboxReportData = new TableInfo("inboxReportData", _columnsInboxReportData, _foreignKeysInboxReportData, _indicesInboxReportData);
        final TableInfo _existingInboxReportData = TableInfo.read(_db, "inboxReportData");
        if (!_infoInboxReportData.equals(_existingInboxReportData)) {
          return new RoomOpenHelper.ValidationResult(false, "inboxReportData(com.solrafen.norranex.datalayer.local.entities.InboxReportData).\n"
                  + " Expected:\n" + _infoInboxReportData + "\n"
                  + " Found:\n" + _existingInboxReportData);
        }
        final HashMap<String, TableInfo.Column> _columnsTemplates = new HashMap<String, TableInfo.Column>(5);
        _columnsTemplates.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // description and screenshots are the only nullable columns in templates.
        _columnsTemplates.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplates.put("screenshots", new TableInfo.Column("screenshots", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplates = new HashSet<TableInfo.Index>(1);
        _indicesTemplates.add(new TableInfo.Index("index_templates_title", false, Arrays.asList("title")));
        final TableInfo _infoTemplates = new TableInfo("templates", _columnsTemplates, _foreignKeysTemplates, _indicesTemplates);
        final TableInfo _existingTemplates = TableInfo.read(_db, "templates");
        if (!_infoTemplates.equals(_existingTemplates)) {
          return new RoomOpenHelper.ValidationResult(false, "templates(com.solrafen.norranex.datalayer.local.entities.Template).\n"
                  + " Expected:\n" + _infoTemplates + "\n"
                  + " Found:\n" + _existingTemplates);
        }
        final HashMap<String, TableInfo.Column> _columnsTemplateCategories = new HashMap<String, TableInfo.Column>(3);
        _columnsTemplateCategories.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateCategories.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Every column of templateCategories is required, with id as the single key column.
        _columnsTemplateCategories.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateCategories = new HashSet<TableInfo.Index>(1);
        _indicesTemplateCategories.add(new TableInfo.Index("index_templateCategories_title", false, Arrays.asList("title")));
        final TableInfo _infoTemplateCategories = new TableInfo("templateCategories", _columnsTemplateCategories, _foreignKeysTemplateCategories, _indicesTemplateCategories);
        final TableInfo _existingTemplateCategories = TableInfo.read(_db, "templateCategories");
        if (!_infoTemplateCategories.equals(_existingTemplateCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "templateCategories(com.solrafen.norranex.datalayer.local.entities.TemplateCategory).\n"
                  + " Expected:\n" + _infoTemplateCategories + "\n"
                  + " Found:\n" + _existingTemplateCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsTemplateCategoryJoin = new HashMap<String, TableInfo.Column>(2);
        // template_Id is key position 1 and category_Id position 2, matching the PRIMARY
        // KEY(template_Id, category_Id) order; swapping them would fail the check.
        _columnsTemplateCategoryJoin.put("template_Id", new TableInfo.Column("template_Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemplateCategoryJoin.put("category_Id", new TableInfo.Column("category_Id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateCategoryJoin = new HashSet<TableInfo.ForeignKey>(2);
        // Both actions are CASCADE here, matching ON UPDATE CASCADE ON DELETE CASCADE, so renaming
        // a template id rewrites its join rows.
        _foreignKeysTemplateCategoryJoin.add(new TableInfo.ForeignKey("templates", "CASCADE", "CASCADE", Arrays.asList("template_Id"), Arrays.asList("id")));
        _foreignKeysTemplateCategoryJoin.add(new TableInfo.ForeignKey("templateCategories", "CASCADE", "CASCADE", Arrays.asList("category_Id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTemplateCategoryJoin = new HashSet<TableInfo.Index>(2);
        _indicesTemplateCategoryJoin.add(new TableInfo.Index("index_template_category_join_template_Id", false, Arrays.asList("template_Id")));
        // Each key column has its own index besides the composite primary key, so lookups by
        // category alone are indexed as well.
        _indicesTemplateCategoryJoin.add(new TableInfo.Index("index_template_category_join_category_Id", false, Arrays.asList("category_Id")));
        final TableInfo _infoTemplateCategoryJoin = new TableInfo("template_category_join", _columnsTemplateCategoryJoin, _foreignKeysTemplateCategoryJoin, _indicesTemplateCategoryJoin);
        final TableInfo _existingTemplateCategoryJoin = TableInfo.read(_db, "template_category_join");
        if (!_infoTemplateCategoryJoin.equals(_existingTemplateCategoryJoin)) {
          return new RoomOpenHelper.ValidationResult(false, "template_category_join(com.solrafen.norranex.datalayer.local.entities.TemplateCategoryRelation).\n"
                  + " Expected:\n" + _infoTemplateCategoryJoin + "\n"
                  + " Found:\n" + _existingTemplateCategoryJoin);
        }
        final HashMap<String, TableInfo.Column> _columnsAutoSaveFormData = new HashMap<String, TableInfo.Column>(7);
        // As in draftReport, the AUTOINCREMENT id is declared without NOT NULL, so its flag is
        // false.
        _columnsAutoSaveFormData.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSaveFormData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSaveFormData.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSaveFormData.put("formId", new TableInfo.Column("formId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSaveFormData.put("timestampUtc", new TableInfo.Column("timestampUtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSaveFormData.put("owner_userGUID", new TableInfo.Column("owner_userGUID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSaveFormData.put("owner_userId", new TableInfo.Column("owner_userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoSaveFormData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoSaveFormData = new HashSet<TableInfo.Index>(1);
        // formId is indexed here, unlike draftReport, which indexes name.
        _indicesAutoSaveFormData.add(new TableInfo.Index("index_autoSaveFormData_formId", false, Arrays.asList("formId")));
        final TableInfo _infoAutoSaveFormData = new TableInfo("autoSaveFormData", _columnsAutoSaveFormData, _foreignKeysAutoSaveFormData, _indicesAutoSaveFormData);
        final TableInfo _existingAutoSaveFormData = TableInfo.read(_db, "autoSaveFormData");
        if (!_infoAutoSaveFormData.equals(_existingAutoSaveFormData)) {
          return new RoomOpenHelper.ValidationResult(false, "autoSaveFormData(com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData).\n"
                  + " Expected:\n" + _infoAutoSaveFormData + "\n"
                  + " Found:\n" + _existingAutoSaveFormData);
        }
        // Reached only after all eleven comparisons have passed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ffcb8cbbf572e73b92ffb061fd51d2e7", "2cc8d7eee88c823f236372b559446dec");
    // The file name comes from the configuration; a null name leads the framework helper to an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration creates the concrete helper; the database is opened
    // lazily by it later.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties every table but keeps the schema, then returns unused file space.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    // Getting the writable database opens the file if needed, which may trigger creation or
    // migration first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // With checks deferred to commit, the delete order does not matter, for example reports
      // before reportData; since every table ends up empty, no violation remains when the
      // transaction commits.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `draftReport`");
      _db.execSQL("DELETE FROM `reports`");
      _db.execSQL("DELETE FROM `reportData`");
      _db.execSQL("DELETE FROM `forms`");
      _db.execSQL("DELETE FROM `inboxForms`");
      _db.execSQL("DELETE FROM `inboxReports`");
      _db.execSQL("DELETE FROM `inboxReportData`");
      _db.execSQL("DELETE FROM `templates`");
      _db.execSQL("DELETE FROM `templateCategories`");
      _db.execSQL("DELETE FROM `template_category_join`");
      _db.execSQL("DELETE FROM `autoSaveFormData`");
      // Marked successful only after all eleven deletes; if any delete throws, endTransaction
      // rolls every table back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally, so a failed delete does not leave the connection inside
      // it.
      super.endTransaction();
      // A FULL checkpoint writes logged pages back into the main file; the cursor is closed
      // immediately because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller had an outer
      // transaction still open; the file then keeps its size until a later VACUUM.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lists all eleven tables so observers can be told when any of them changes; the shadow table
   * and view maps are empty because the schema has no full-text tables or views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "draftReport","reports","reportData","forms","inboxForms","inboxReports","inboxReportData","templates","templateCategories","template_category_join","autoSaveFormData");
  }

  /**
   * Maps each of the nine DAO interfaces to the type converters its implementation says it needs,
   * so Room can match them against the converters supplied in the configuration.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DraftsReportDao.class, DraftsReportDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReportsDao.class, ReportsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReportDataDao.class, ReportDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FormsDao.class, FormsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InboxFormsDao.class, InboxFormsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TemplatesDao.class, TemplatesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InboxReportsDao.class, InboxReportsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InboxReportDataDao.class, InboxReportDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AutoSaveFormDataDao.class, AutoSaveFormDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * An empty set: this database declares no auto-migration specs, so none has to be supplied.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Returns an empty list, so Room takes no auto-migrations from this class whatever specs are
   * passed in.
   */
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  /**
   * Double-checked locking: the unlocked read avoids the monitor once the DAO exists, and the
   * second check inside the lock stops two racing threads from each building one.
   */
  @Override
  public DraftsReportDao draftsReportDao() {
    // Fast path, taken on every call after the first successful creation.
    if (_draftsReportDao != null) {
      return _draftsReportDao;
    } else {
      // All nine getters lock the same monitor, this database, so a first-time call to one getter
      // can briefly wait on another getter's first-time call.
      synchronized(this) {
        if(_draftsReportDao == null) {
          // The implementation receives this database, so every query it runs goes through the
          // helper built in createOpenHelper.
          _draftsReportDao = new DraftsReportDao_Impl(this);
        }
        return _draftsReportDao;
      }
    }
  }

  /**
   * Same lazy pattern, caching a ReportsDao_Impl in _reportsDao.
   */
  @Override
  public ReportsDao reportsDao() {
    if (_reportsDao != null) {
      return _reportsDao;
    } else {
      synchronized(this) {
        if(_reportsDao == null) {
          _reportsDao = new ReportsDao_Impl(this);
        }
        return _reportsDao;
      }
    }
  }

  /**
   * Builds and caches the reportData DAO; the accessor name reportsDataDao differs from the field
   * and class names, so search for it by this name.
   */
  @Override
  public ReportDataDao reportsDataDao() {
    if (_reportDataDao != null) {
      return _reportDataDao;
    } else {
      synchronized(this) {
        if(_reportDataDao == null) {
          _reportDataDao = new ReportDataDao_Impl(this);
        }
        return _reportDataDao;
      }
    }
  }

  /**
   * Lazily creates the forms DAO once and returns that instance on every later call.
   */
  @Override
  public FormsDao formsDao() {
    if (_formsDao != null) {
      return _formsDao;
    } else {
      synchronized(this) {
        if(_formsDao == null) {
          _formsDao = new FormsDao_Impl(this);
        }
        return _formsDao;
      }
    }
  }

  /**
   * Same creation pattern for the inbox forms DAO; once set, the field is never reset to null.
   */
  @Override
  public InboxFormsDao inboxFormsDao() {
    if (_inboxFormsDao != null) {
      return _inboxFormsDao;
    } else {
      synchronized(this) {
        if(_inboxFormsDao == null) {
          _inboxFormsDao = new InboxFormsDao_Impl(this);
        }
        return _inboxFormsDao;
      }
    }
  }

  /**
   * Templates DAO accessor, created under the shared lock on its first call.
   */
  @Override
  public TemplatesDao templatesDao() {
    if (_templatesDao != null) {
      return _templatesDao;
    } else {
      synchronized(this) {
        if(_templatesDao == null) {
          _templatesDao = new TemplatesDao_Impl(this);
        }
        return _templatesDao;
      }
    }
  }

  /**
   * Inbox reports DAO accessor; first callers from several threads all get the same instance.
   */
  @Override
  public InboxReportsDao inboxReportsDao() {
    if (_inboxReportsDao != null) {
      return _inboxReportsDao;
    } else {
      synchronized(this) {
        if(_inboxReportsDao == null) {
          _inboxReportsDao = new InboxReportsDao_Impl(this);
        }
        return _inboxReportsDao;
      }
    }
  }

  /**
   * Inbox report data DAO accessor, following the same check, lock and recheck order.
   */
  @Override
  public InboxReportDataDao inboxReportDataDao() {
    if (_inboxReportDataDao != null) {
      return _inboxReportDataDao;
    } else {
      synchronized(this) {
        if(_inboxReportDataDao == null) {
          _inboxReportDataDao = new InboxReportDataDao_Impl(this);
        }
        return _inboxReportDataDao;
      }
    }
  }

  /**
   * Auto-save DAO accessor, the last of the nine cached getters.
   */
  @Override
  public AutoSaveFormDataDao autoSaveFormDataDao() {
    if (_autoSaveFormDataDao != null) {
      return _autoSaveFormDataDao;
    } else {
      synchronized(this) {
        if(_autoSaveFormDataDao == null) {
          _autoSaveFormDataDao = new AutoSaveFormDataDao_Impl(this);
        }
        return _autoSaveFormDataDao;
      }
    }
  }
}
