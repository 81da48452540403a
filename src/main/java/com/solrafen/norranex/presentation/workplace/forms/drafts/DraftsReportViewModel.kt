/*
 * Turns a search request into a live paged list of the user's drafts from the local database. Each
 * call to search, updateQuery or updateSort posts a new Query, and switchMap replaces repoResult's
 * source with a fresh paged query and drops the old one. updateQuery and updateSort only take
 * effect after search has set the first Query.
 */
package com.solrafen.norranex.presentation.workplace.forms.drafts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.DraftReport

class DraftsReportViewModel(private val db: NorranexFormsDb) : ViewModel() {

    class Query(val userGUID : String, val query: String?, val sortType: DraftSortType)

    private val query = MutableLiveData<Query>()
    val repoResult: LiveData<PagedList<DraftReport>> =
        Transformations.switchMap(query) {
            search(query.value!!)
        }

    private fun search(query: Query): LiveData<PagedList<DraftReport>> {
        // Builds a contains-pattern in SQL LIKE form. For example, "tax" becomes "%tax%", and null
        // becomes "%", which matches any text.
        val param = if (null != query.query) {
            "%${query.query}%"
        } else {
            "%"
        }
        // Pages of 10 rows with no placeholders, so the list size equals the number of rows loaded
        // so far.
        val config = PagedList.Config.Builder()
            .setPageSize(10)
            .setEnablePlaceholders(false)
            .build()

        return if (query.sortType == DraftSortType.DATE) {
            val timesDataFactory =
                db.draftsReportDao().loadDraftReportsByTimestampUtc(query.userGUID, param)
            LivePagedListBuilder(timesDataFactory, config).build()
        } else {
            val formDataFactory =
                db.draftsReportDao().loadDraftReportsByFormName(query.userGUID, param)
            LivePagedListBuilder(formDataFactory, config).build()
        }
    }

    fun search(userGUID: String, queryText: String?, sortFilter: DraftSortType) {
        query.value = Query(userGUID, queryText, sortFilter)
    }

    fun updateQuery(queryText: String?): Boolean {
        query.value?.let {
            query.value = Query(it.userGUID, queryText, it.sortType)
        }
        return true
    }

    fun updateSort(sortType: DraftSortType): Boolean {
        query.value?.let {
            query.value = Query(it.userGUID, it.query, sortType)
        }
        return true
    }
}
