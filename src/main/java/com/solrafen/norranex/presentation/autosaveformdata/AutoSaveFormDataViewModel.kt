/*
 * Exposes one owner's auto-saved entries for a single form as a paged LiveData list, and passes
 * deletes and updates straight to the DAO.
 */
package com.solrafen.norranex.presentation.autosaveformdata

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.solrafen.norranex.datalayer.local.AutoSaveFormDataDao
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData

class AutoSaveFormDataViewModel(private val db: NorranexFormsDb, private val ownerId: Long, private val formId: Long) : ViewModel() {

      private val dao: AutoSaveFormDataDao = db.autoSaveFormDataDao()

      /**
       * Built once per ViewModel instance; pages hold 30 rows with placeholders off, so the list
       * size grows as pages load instead of counting rows not yet loaded.
       */
      val allData: LiveData<PagedList<AutoSaveFormData>> = run {
            val factory = dao.getAllDataByFormId(ownerId, formId)
            val config = PagedList.Config.Builder()
                .setPageSize(30)
                .setEnablePlaceholders(false)
                .build()
            LivePagedListBuilder<Int, AutoSaveFormData>(factory, config).build()
      }

      fun remove(data: AutoSaveFormData) {
            dao.delete(data)
      }

      fun update(data: AutoSaveFormData) {
            dao.update(data)
      }

}
