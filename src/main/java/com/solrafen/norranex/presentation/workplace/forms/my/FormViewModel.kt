/*
 * Turns a search Query into a paged list of forms plus its load states. Each value set on query is
 * mapped by loadForms into a fresh Listing. The public forms, networkState and refreshState switch
 * to the newest Listing, so observers never re-subscribe. refresh, retry and search all work by
 * setting query or by calling into the current Listing.
 */
package com.solrafen.norranex.presentation.workplace.forms.my

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.solrafen.norranex.datalayer.Listing
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.datalayer.repository.forms.my.FormRepository
import com.solrafen.norranex.presentation.util.ThreadPoolHolder

class FormViewModel(private val repository: FormRepository) : ViewModel() {

    val query = MutableLiveData<Query>()
    /**
     * Every set of query, even to an equal value, re-runs this and builds a new data source
     * factory and paged list.
     */
    private val repoResult = Transformations.map(query) {
        loadForms(it, PAGE_SIZE)
    }

    /**
     * switchMap drops the previous Listing's streams, so old results stop reaching observers.
     */
    val forms = Transformations.switchMap(repoResult) { it.pagedList }
    val networkState = Transformations.switchMap(repoResult) { it.networkState }
    val refreshState = Transformations.switchMap(repoResult) { it.refreshState }

    /**
     * Query includes refresh in its equality, so a copy with refresh = true is a new value. It
     * does nothing before the first search.
     */
    fun refresh() {
        query.value?.let {
            query.value = Query(it.userId, it.query, true)
        }
    }

    fun retry() {
        val listing = repoResult.value
        listing?.retry?.invoke()
    }

    /**
     * Returns false and skips reloading when the Query equals the current one. After refresh(),
     * the current value is Query("u", "a", true), so search("u", "a") builds Query("u", "a",
     * false), which is not equal, and a reload happens.
     */
    fun search(userId: String, query: String?): Boolean {
        val searchQuery = Query(userId, query)
        if (this.query.value == searchQuery) {
            return false
        }
        this.query.value = searchQuery
        return true
    }

    /**
     * The factory posts each data source it creates. The state streams below switch over
     * sourceLiveData so they follow the latest source after invalidation.
     */
    fun loadForms(query: Query, pageSize: Int): Listing<Form> {
        val dataSourceFactory = FormsDataSourceFactory(
            repository,
            query,
            ThreadPoolHolder.NETWORK_IO
        )

        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(pageSize)
            .build()

        val livePagedList = LivePagedListBuilder(dataSourceFactory, config)
            // provide custom executor for network requests, otherwise it will default to
            // Arch Components' IO pool which is also used for disk access
            .setFetchExecutor(ThreadPoolHolder.NETWORK_IO)
            .build()

        return Listing(
            pagedList = livePagedList,
            networkState = Transformations.switchMap(dataSourceFactory.sourceLiveData) {
                it.networkState
            },
            refreshState = Transformations.switchMap(dataSourceFactory.sourceLiveData) {
                it.initialLoad
            },
            refresh = {
                this.query.value = query
            },
            retry = {
                dataSourceFactory.sourceLiveData.value?.retryAllFailed()
            }
        )
    }

    data class Query(
        val userId: String,
        val query: String?,
        val refresh: Boolean = false
    )

    companion object {
        private const val PAGE_SIZE = 10
    }
}
