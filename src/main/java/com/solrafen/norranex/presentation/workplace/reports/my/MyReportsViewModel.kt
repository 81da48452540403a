/*
 * Supplies the reports screen with a paged list of reports built from the current Query, along
 * with load states and refresh and retry actions. Each Query assigned by loadAll, search or sort
 * is mapped by repoResult into a fresh Listing from loadReports, and the public LiveData fields
 * switch to that Listing's streams. refresh and retry act on the latest Listing, so they do
 * nothing until loadAll has set a Query.
 */
package com.solrafen.norranex.presentation.workplace.reports.my

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.solrafen.norranex.datalayer.Listing
import com.solrafen.norranex.datalayer.local.entities.Report
import com.solrafen.norranex.datalayer.repository.report.my.ReportRepository
import com.solrafen.norranex.presentation.util.ThreadPoolHolder
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

class MyReportsViewModel(private val repository: ReportRepository) : ViewModel() {

    /**
     * Every assignment starts a new Listing, even one equal to the previous Query.
     */
    private val query = MutableLiveData<Query>()

    /**
     * Each query gets its own data source factory and paged list, with pages of 10.
     */
    private val repoResult = Transformations.map(query) { query ->
        loadReports(query, 10)
    }

    /**
     * switchMap drops the old Listing's streams when the query changes, so observers see only the
     * current list.
     */
    val reports = Transformations.switchMap(repoResult) { it.pagedList }!!
    private val networkState = Transformations.switchMap(repoResult) { it.networkState }
    val refreshState = Transformations.switchMap(repoResult) { it.refreshState }

    /**
     * Starts with no search text; formId may be null.
     */
    fun loadAll(appOwnerId: String, sortFilter: ReportSortType, formId: Long?) {
        query.value =
                Query(formId, appOwnerId, null, sortFilter)
    }

    /**
     * refresh invalidates the data source the factory currently holds, and retry replays that
     * source's last failed load.
     */
    fun loadReports(query: Query, pageSize: Int): Listing<Report> {
        // create a data source factory backed by the repository
        val dataSourceFactory =
                MyReportsDataSourceFactory(repository, query, ThreadPoolHolder.NETWORK_IO)

        val config = PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(pageSize)
                .build()

        // provide custom executor for network requests, otherwise it will default to
        // Arch Components' IO pool which is also used for disk access
        val livePagedList = LivePagedListBuilder(dataSourceFactory, config)
                .setFetchExecutor(ThreadPoolHolder.NETWORK_IO)
                .build()

        // Both states follow whichever data source the factory last published.
        val refreshState = Transformations.switchMap(dataSourceFactory.sourceLiveData) { it.initialLoad }
        val networkState = Transformations.switchMap(dataSourceFactory.sourceLiveData) { it.networkState }

        return Listing(
                pagedList = livePagedList,
                networkState = networkState,
                refreshState = refreshState,
                refresh = { dataSourceFactory.sourceLiveData.value?.invalidate() },
                retry = {
                    dataSourceFactory.sourceLiveData.value?.retryAllFailed()
                })
    }

    fun refresh() {
        query.value?.let {
            repoResult.value?.refresh?.invoke()
        }
    }


    fun retry() {
        query.value?.let {
            repoResult.value?.retry?.invoke()
        }
    }

    /**
     * Equal text is ignored so the list is not rebuilt, e.g. searching "abc" while the Query
     * already holds "abc" changes nothing.
     */
    fun search(query: String?) {
        this.query.value?.let {
            val oldVal = if (it.query != query) it else null
            oldVal?.let { this.query.value = it.copy(query = query) }
        }
    }

    /**
     * Same guard as search: only a different sort type replaces the Query, and copy keeps formId,
     * owner and search text.
     */
    fun sort(sortType: ReportSortType) {
        this.query.value?.let {
            val oldVal = if (it.sortFilter != sortType) it else null
            oldVal?.let { this.query.value = it.copy(sortFilter = sortType) }
        }
    }

    data class Query(
            var formId: Long?,
            val appOwnerId: String,
            val query: String?,
            val sortFilter: ReportSortType
    )
}
