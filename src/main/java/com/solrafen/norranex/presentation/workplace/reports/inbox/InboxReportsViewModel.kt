/*
 * Drives a paged list of inbox reports from one query LiveData. Each new Query builds a fresh data
 * source factory, paging config and Listing, and reports, networkState and refreshState switch to
 * that latest Listing. load must run first, because refresh, retry, search and sort do nothing
 * while no query is set. search and sort copy the current query with one field changed and emit
 * only when that field differs, so repeating the same value does not rebuild the list.
 */
package com.solrafen.norranex.presentation.workplace.reports.inbox

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.solrafen.norranex.datalayer.Listing
import com.solrafen.norranex.datalayer.local.entities.InboxReport
import com.solrafen.norranex.datalayer.repository.report.inbox.InboxReportRepository
import com.solrafen.norranex.presentation.util.ThreadPoolHolder
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

class InboxReportsViewModel(private val repository: InboxReportRepository) : ViewModel() {
    private var query = MutableLiveData<Query>()

    /**
     * The Listing is built with a page size of 20 each time query emits. repoResult.value is only
     * filled while something observes reports, networkState or refreshState, so refresh and retry
     * depend on that observation.
     */
    private val repoResult = Transformations.map(query) {
        loadInboxReports(it, 20)
    }

    val reports = Transformations.switchMap(repoResult) { it.pagedList }!!
    private val networkState = Transformations.switchMap(repoResult) { it.networkState }!!
    val refreshState = Transformations.switchMap(repoResult) { it.refreshState }!!

    private fun loadInboxReports(query: Query, networkPageSize: Int): Listing<InboxReport> {
        val sourceFactory = InboxReportsDataSourceFactory(repository, query, ThreadPoolHolder.NETWORK_IO)

        // With placeholders off, the list grows only as pages arrive, and each page holds
        // networkPageSize items.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(networkPageSize)
            .build()

        val pagedList = LivePagedListBuilder(sourceFactory, config)
            .setFetchExecutor(ThreadPoolHolder.NETWORK_IO)
            .build()

        // switchMap over sourceLiveData makes these states follow whichever data source the
        // factory created most recently, including the one that replaces a source after
        // invalidate.
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.networkState
        }

        val initialLoad = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.initialLoad
        }

        // refresh invalidates the current source, so the paged list asks the factory for a new
        // one. retry asks the current source to rerun its failed loads. Both do nothing while no
        // source has been posted yet.
        return Listing(
            pagedList = pagedList,
            networkState = networkState,
            refreshState = initialLoad,
            refresh = {
                sourceFactory.sourceLiveData.value?.invalidate()
            },
            retry = {
                sourceFactory.sourceLiveData.value?.retryAllFailed()
            }
        )
    }

    fun load(
        appOwnerId: String,
        sortFilter: ReportSortType,
        formId: Long?,
        fromUserId: String?
    ) {
        // Each load clears any search text and starts a new Listing, even when the arguments match
        // the previous call.
        query.value = Query(
            userId = appOwnerId,
            sortFilter = sortFilter,
            formId = formId,
            query = null,
            fromUserId = fromUserId
        )
    }

    fun refresh() {
        if (query.value != null) {
            repoResult.value?.refresh?.invoke()
        }
    }

    fun retry() {
        if (query.value != null) {
            repoResult.value?.retry?.invoke()
        }
    }

    /**
     * For example, if the current text is "a", search("a") emits nothing, while search("b") emits
     * a copy with "b" and rebuilds the list.
     */
    fun search(query: String?) {
        this.query.value?.let { currentQuery ->
            currentQuery.takeIf { it.query != query }
                ?.let { this.query.value = it.copy(query = query) }
        }
    }

    fun sort(sortFilter: ReportSortType) {
        this.query.value?.let { currentQuery ->
            currentQuery.takeIf { it.sortFilter != sortFilter }
                ?.let { this.query.value = it.copy(sortFilter = sortFilter) }
        }
    }

    data class Query(
        val userId: String,
        val query: String?,
        val sortFilter: ReportSortType,
        val formId: Long?,
        val fromUserId: String?
    )

    companion object {
    }
}
