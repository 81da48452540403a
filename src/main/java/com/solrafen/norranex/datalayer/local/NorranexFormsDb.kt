/*
 * Declares the Room database, which holds eleven entity tables at schema version 16 and has one
 * DAO accessor per data area. The companion's get operator builds a single process-wide instance
 * on first call, so callers write NorranexFormsDb[context] and share it afterwards. Upgrades from
 * versions 12 through 15 run the registered migrations in order. When no migration path exists,
 * Room drops and recreates the tables, and stored data is lost.
 */
package com.solrafen.norranex.datalayer.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.solrafen.norranex.datalayer.local.converters.ListOfStringsConverter
import com.solrafen.norranex.datalayer.local.converters.ReportFilesConverter
import com.solrafen.norranex.datalayer.local.converters.SFormValueConverter
import com.solrafen.norranex.datalayer.local.converters.TimestampConverter
import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData
import com.solrafen.norranex.datalayer.local.entities.DraftReport
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.local.entities.InboxReport
import com.solrafen.norranex.datalayer.local.entities.InboxReportData
import com.solrafen.norranex.datalayer.local.entities.Report
import com.solrafen.norranex.datalayer.local.entities.ReportData
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.datalayer.local.entities.TemplateCategory
import com.solrafen.norranex.datalayer.local.entities.TemplateCategoryRelation

/**
 * Main database description.
 */
@Database(
    entities = [DraftReport::class, Report::class, ReportData::class, Form::class, InboxForm::class,
        InboxReport::class, InboxReportData::class, Template::class, TemplateCategory::class,
        TemplateCategoryRelation::class, AutoSaveFormData::class], version = 16, exportSchema = true
)
/**
 * Converters declared on the database apply to every entity and DAO in it.
 */
@TypeConverters(TimestampConverter::class, ReportFilesConverter::class, ListOfStringsConverter::class,
    SFormValueConverter::class)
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
     * Synchronized on the companion so two threads calling get at once cannot each build a
     * separate instance.
     */
    @Synchronized
    operator fun get(context: Context): NorranexFormsDb {
      if (instance == null) {
        // The application context is used so the cached singleton never keeps an Activity alive.
        // Migrations chain by version: a version 13 install runs MIGRATION_13_14, then
        // MIGRATION_14_15, then MIGRATION_15_16.
        instance = Room.databaseBuilder(context.applicationContext,
                NorranexFormsDb::class.java, "norranexForms.db")
            .addMigrations(MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16)
            .fallbackToDestructiveMigration()
            .build()
      }
      // Cannot be null here, because the branch above assigned it under the same lock.
      return instance!!
    }

  }
}
