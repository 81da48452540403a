package com.solrafen.norranex.datalayer.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Main database description.
 */
@Database(
    entities = [FormEntity::class, FormStorageCacheEntry::class,
        FormIdCacheEntry::class, ReportDataEntity::class, ReportsEntity::class, InboxReport::class, InboxReportsEntity::class,
        AutoSaveData::class], version = 16, exportSchema = true
)
@TypeConverters(Converter::class)
abstract class NorranexFormsDb : RoomDatabase() {

  abstract fun formsDao(): FormsDao

  abstract fun templatesDao(): TemplatesDao

  abstract fun reportsDataDao(): ReportDataDao

  abstract fun reportsDao(): ReportsDao

  abstract fun inboxFormsDao(): InboxFormsDao

  abstract fun draftsReportDao(): DraftsReportDao

  abstract fun inboxReportsDao(): InboxReportsDao

  abstract fun inboxReportDataDao(): InboxReportDataDao

  abstract fun autoSaveFormDataDao(): AutoSaveFormDataDao

  companion object {

    private var instance: NorranexFormsDb? = null

    /**
     * Synchronized so that concurrent first calls build only one database.
     */
    @Synchronized
    fun get(context: Context): NorranexFormsDb {
      if (instance == null) {
        // The application context keeps the singleton from holding an Activity. A version with no
        // migration path, such as anything below 12, is wiped and recreated rather than failing to
        // open.
        instance = Room.databaseBuilder(context.applicationContext,
                NorranexFormsDb::class.java, "norranexForms.db")
            .addMigrations(MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16)
            .fallbackToDestructiveMigration()
            .build()
      }
      return instance!!
    }

  }
}
