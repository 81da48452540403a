/*
 * Turns each posted Query into a paged Listing of inbox forms and exposes the pages, the load
 * state and the first-load state of the newest Listing to the UI. The query LiveData drives
 * repoResult, and forms, networkState and refreshState switch to whatever Listing it produced
 * last. search posts a new Query only when it differs from the current one. refresh and retry call
 * the lambdas stored in the current Listing, so they do nothing until a first search has produced
 * one.
 */
package com.solrafen.norranex.presentation.workplace.forms.inbox

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.solrafen.norranex.datalayer.Listing
import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.repository.forms.inbox.InboxFormRepository
import com.solrafen.norranex.presentation.util.ThreadPoolHolder

class InboxFormsViewModel(private val repository: InboxFormRepository) : ViewModel() {
    companion object {
        private const val DEFAULT_PAGE_SIZE = 10
    }

    /**
     * Equality covers all three fields, refresh included, so a Query with refresh = true never
     * equals a plain search for the same user and text.
     */
    data class Query(val userId: String, val query: String?, val refresh: Boolean = false)

    val query = MutableLiveData<Query>()

    /**
     * Runs loadInboxForms, which builds a new data source factory and paged list, whenever query
     * changes while one of the derived LiveData below is observed.
     */
    private val repoResult: LiveData<Listing<InboxForm>> = Transformations.map(query) {
        loadInboxForms(it, DEFAULT_PAGE_SIZE)
    }
    /**
     * switchMap drops the previous Listing's paged list, so observers only see pages for the
     * latest query.
     */
    val forms: LiveData<PagedList<InboxForm>> = Transformations.switchMap(repoResult) { it.pagedList }
    private val networkState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.networkState }
    val refreshState: LiveData<NetworkState> = Transformations.switchMap(repoResult) { it.refreshState }

    fun loadInboxForms(query: Query, pageSize: Int): Listing<InboxForm> {
        // A factory per Query means each Listing has its own sources and retry state.
        val sourceFactory = InboxFormsDataSourceFactory(repository, query, ThreadPoolHolder.NETWORK_IO)
        val pagedListConfig = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(pageSize)
            .build()

        // The fetch executor moves loadInitial and loadRange calls off the main thread.
        val pagedList = LivePagedListBuilder(sourceFactory, pagedListConfig)
            .setFetchExecutor(ThreadPoolHolder.NETWORK_IO)
            .build()

        // Both states follow whichever source sourceLiveData currently holds, not one fixed
        // source.
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.networkState }
        val initialLoad = Transformations.switchMap(sourceFactory.sourceLiveData) { it.initialLoad }

        // refresh re-posts the Query marked as a refresh to rebuild the Listing from the server,
        // while retry replays only the last request of the current source.
        return Listing(
            pagedList = pagedList,
            networkState = networkState,
            refreshState = initialLoad,
            refresh = { this@InboxFormsViewModel.query.value = query.copy(refresh = true) },
            retry = { sourceFactory.sourceLiveData.value?.retryAllFailed() }
        )
    }

    fun refresh() {
        repoResult.value?.refresh?.invoke()
    }

    fun retry() {
        repoResult.value?.retry?.invoke()
    }

    /**
     * @return `true` when the search was started, `false` if skipped
     *   (due to the same user and query parameters) */
    fun search(userId: String, queryString: String?): Boolean {
        val newQuery = Query(userId, queryString)
        // After a refresh, query.value has refresh = true, so searching again with the same user
        // and text still counts as new and returns true.
        if (query.value == newQuery) {
            return false
        }
        query.value = newQuery
        return true
    }
}
