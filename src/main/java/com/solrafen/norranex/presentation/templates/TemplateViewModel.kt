/*
 * Turns each posted Query into a paged template listing and exposes that listing's pages, network
 * state and refresh state as LiveData. Posting to query maps through loadTemplates to a new
 * Listing, and the three public streams switchMap onto the latest Listing, so observers always
 * follow the most recently posted query. refresh re-posts the query, while retry asks the current
 * data source to retry its failed loads.
 */
package com.solrafen.norranex.presentation.templates

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.solrafen.norranex.datalayer.Listing
import com.solrafen.norranex.datalayer.repository.template.TemplateRepository
import com.solrafen.norranex.presentation.util.ThreadPoolHolder

class TemplateViewModel(private val repository: TemplateRepository) : ViewModel() {
    data class Query(
        val categoryId: String?,
        val query: String?
    )

    val query = MutableLiveData<Query>()

    /**
     * Runs lazily, only while a switchMapped stream below has an active observer, and each new
     * query value builds a fresh Listing.
     */
    private val repoResult = Transformations.map(query) {
        loadTemplates(it, PAGE_SIZE)
    }

    val forms = Transformations.switchMap(repoResult) { it.pagedList }
    val networkState = Transformations.switchMap(repoResult) { it.networkState }
    val refreshState = Transformations.switchMap(repoResult) { it.refreshState }

    /**
     * Pages of 10 with placeholders off, fetched on the network pool.
     */
    private fun loadTemplates(query: Query, pageSize: Int) = run {
        val sourceFactory = TemplateDataSourceFactory(repository, query, ThreadPoolHolder.NETWORK_IO)
        val config = PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(pageSize)
                .build()
        val livePagedList = LivePagedListBuilder(sourceFactory, config)
                .setFetchExecutor(ThreadPoolHolder.NETWORK_IO)
                .build()
        // sourceLiveData emits whichever data source is current, so after invalidation these
        // states follow the new source.
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) {
                    it.networkState
                }
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
                    it.initialLoad
                }
        Listing(
                livePagedList,
                networkState,
                refreshState,
                // re-posting the same query rebuilds the listing from scratch
                { this.query.value = query },
                { sourceFactory.sourceLiveData.value?.retryAllFailed() }
        )
    }

    fun load(categoryId: String?) {
        query.value = Query(categoryId, null)
    }

    fun refresh() {
        // Does nothing until a query has been posted, because repoResult has no value yet.
        repoResult.value?.refresh?.invoke()
    }

    fun retry() {
        repoResult.value?.retry?.let {
            it()
        }
    }

    fun search(categoryId: String?, query: String?): Boolean {
        this.query.value = Query(categoryId, query)
        // Always reports the search as handled.
        return true
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
