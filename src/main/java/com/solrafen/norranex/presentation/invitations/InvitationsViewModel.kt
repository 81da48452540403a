/*
 * Builds paged lists of invitations from a query held in LiveData. Setting query through load,
 * updateSort or the Listing's refresh runs loadData through Transformations.map, which makes a new
 * data source factory and Listing for that query. The three switchMap fields then forward the
 * pagedList, networkState and refreshState of whichever Listing is current, so observers keep the
 * same LiveData while sources are replaced. By LiveData rules, nothing is built until query has a
 * value and a derived field is observed.
 */
package com.solrafen.norranex.presentation.invitations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.datalayer.DataStore
import com.solrafen.norranex.datalayer.Listing
import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.presentation.util.ThreadPoolHolder

class InvitationsViewModel(private val repository: DataStore) : ViewModel() {

    val query = MutableLiveData<Query>()
    private val repoResult: LiveData<Listing<NorranexInvitation>>

    val invitations: LiveData<PagedList<NorranexInvitation>>
    private val networkState: LiveData<NetworkState>
    val refreshState: LiveData<NetworkState>

    init {
        // Each new query value builds a fresh Listing with its own factory, using PAGE_SIZE (10)
        // items per page.
        repoResult = Transformations.map(query) {
            loadData(it, PAGE_SIZE)
        }
        // switchMap stops forwarding the old Listing's list and forwards the new one, so the UI
        // keeps observing invitations across query changes.
        invitations = Transformations.switchMap(repoResult) {
            it.pagedList
        }
        networkState = Transformations.switchMap(repoResult) {
            it.networkState
        }
        refreshState = Transformations.switchMap(repoResult) {
            it.refreshState
        }
    }

    fun load(appDbId: Long?, orderBy: SortType) {
        // The user id is read from the stored credentials on every call; setting value directly
        // means this must run on the main thread.
        query.value = Query(NorranexFormsUserCredentialsProvider().userInfo.id.toLong(), appDbId, orderBy)
    }

    fun loadData(query: Query, pageSize: Int): Listing<NorranexInvitation> {
        val sourceFactory = InvitationsDataSourceFactory(repository, query.userId, query.appDbId,
                query.orderBy.nameStr, ThreadPoolHolder.NETWORK_IO)
        // With placeholders off, the list holds only items already loaded, fetched pageSize at a
        // time.
        val config = PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(pageSize)
                .build()
        // Page fetches run on NETWORK_IO rather than the builder's default executor.
        val livePagedList = LivePagedListBuilder(sourceFactory, config)
                .setFetchExecutor(ThreadPoolHolder.NETWORK_IO)
                .build()
        // The factory's sourceLiveData can publish a new source; switchMap follows the latest one,
        // so the states always describe the current source.
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.networkState
        }
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.initialLoad
        }
        return Listing(
                livePagedList,
                networkState,
                refreshState,
                // refresh re-posts the same query so that a new data source is built
                { this.query.value = query },
                { sourceFactory.sourceLiveData.value?.retryAllFailed() }
        )
    }

    fun refresh() {
        // Calls the current Listing's refresh lambda, which re-posts the same query; does nothing
        // before the first load.
        repoResult.value?.refresh?.invoke()
    }

    companion object {
        private const val PAGE_SIZE = 10
    }

    fun updateSort(orderBy: SortType): Boolean {
        // copy keeps userId and appDbId and changes only the sort, and the new value rebuilds the
        // listing.
        query.value = query.value?.copy(orderBy = orderBy)
        return true
    }

    data class Query(
            val userId: Long,
            val appDbId: Long?,
            val orderBy: SortType
    )

    /**
     * nameStr is the sort key string handed to the data source factory.
     */
    enum class SortType(val nameStr: String) {
        EMAIL("email"),
        NAME("name"),
        FORM("form"),
        DATE("date")
    }
}
