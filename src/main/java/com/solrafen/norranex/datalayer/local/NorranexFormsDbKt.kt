/*
 * Defines the hand-written SQL that Room runs when opening an older database file, with one
 * Migration object per version step from 12 to 16. Each step's tables, columns, nullability and
 * index names must match what Room derives from the entities at the target version, or Room's
 * schema check after migration fails. The steps from 12 to 13 and from 13 to 14 only add tables.
 * The steps from 14 to 15 and from 15 to 16 rebuild a table and wipe its dependent data.
 */
@file:JvmName("NorranexFormsDbKt")

package com.solrafen.norranex.datalayer.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds both inbox report tables, and IF NOT EXISTS keeps the step from failing if a table is
 * already present.
 */
val MIGRATION_12_13: Migration = object : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `inboxReports` (" +
                        "`id` TEXT NOT NULL, " +
                        "`formId` INTEGER, " +
                        "`formName` TEXT, " +
                        "`name` TEXT, " +
                        "`timeStamp` INTEGER, " +
                        "`userEmail` TEXT, " +
                        "`userName` TEXT, " +
                        "`userId` TEXT, " +
                        "`files` TEXT, " +
                        "PRIMARY KEY(`id`))"
        )
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_inboxReports_name` ON `inboxReports` (`name`)")

        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `inboxReportData` (" +
                        "`id` TEXT NOT NULL, " +
                        "`ownerId` TEXT NOT NULL, " +
                        "`appDbId` TEXT NOT NULL, " +
                        "`rawData_dataStr` TEXT, " +
                        "PRIMARY KEY(`id`), " +
                        "FOREIGN KEY(`id`) REFERENCES `inboxReports`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
        )
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_inboxReportData_ownerId` ON `inboxReportData` (`ownerId`)")
    }
}

val MIGRATION_13_14: Migration = object : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // AUTOINCREMENT keeps SQLite from reusing a deleted row's id, and owner_userId is the only
        // owner column that may be null.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `autoSaveFormData` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`name` TEXT NOT NULL, " +
                        "`value` TEXT, " +
                        "`formId` INTEGER NOT NULL, " +
                        "`timestampUtc` INTEGER NOT NULL, " +
                        "`owner_userGUID` TEXT NOT NULL, " +
                        "`owner_userId` INTEGER)"
        )
        database.execSQL("CREATE  INDEX IF NOT EXISTS `index_autoSaveFormData_formId` ON `autoSaveFormData` (`formId`)")
    }
}

val MIGRATION_14_15: Migration = object : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Dropping and recreating lets the three NOT NULL formOwner_ columns exist without
        // defaults, which ALTER TABLE ADD COLUMN would not allow. All stored reports are lost.
        database.execSQL("DROP TABLE IF EXISTS `reports`")
        // The reportData table is kept, but its rows are cleared along with the dropped reports.
        database.execSQL("DELETE FROM `reportData`")
        database.execSQL("" +
                "CREATE TABLE IF NOT EXISTS `reports` (" +
                "`id` TEXT NOT NULL, " +
                "`formId` INTEGER, " +
                "`formName` TEXT, " +
                "`name` TEXT, " +
                "`timeStamp` INTEGER, " +
                "`userEmail` TEXT, " +
                "`userName` TEXT, " +
                "`userId` TEXT, " +
                "`files` TEXT, " +
                "`formOwner_guid` TEXT NOT NULL, " +
                "`formOwner_id` INTEGER NOT NULL, " +
                "`formOwner_email` TEXT NOT NULL, " +
                "PRIMARY KEY(`id`))"
        )
        // The recreated table needs its name index again, because dropping a table also removes
        // its indexes.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_reports_name` ON `reports` (`name`)")
    }
}

val MIGRATION_15_16: Migration = object : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Uses the same drop-and-recreate pattern to add the NOT NULL forUserId column, and
        // existing inbox reports are lost.
        database.execSQL("DROP TABLE IF EXISTS `inboxReports`")
        // inboxReportData rows are cleared explicitly while the table itself is kept.
        database.execSQL("DELETE FROM `inboxReportData`")
        database.execSQL("CREATE TABLE IF NOT EXISTS `inboxReports` (" +
                "`id` TEXT NOT NULL, " +
                "`formId` INTEGER, " +
                "`formName` TEXT, " +
                "`name` TEXT, " +
                "`timeStamp` INTEGER, " +
                "`userEmail` TEXT, " +
                "`userName` TEXT, " +
                "`userId` TEXT, " +
                "`files` TEXT, " +
                "`forUserId` TEXT NOT NULL, " +
                "PRIMARY KEY(`id`))"
        )
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_inboxReports_name` ON `inboxReports` (`name`)")

    }
}
