/*
 * Serves pages of inbox forms from the repository to the paging library by position. Each load
 * posts its progress to networkState, and the first load also posts to initialLoad. A failed
 * request leaves a lambda in retry that repeats it, and retryAllFailed runs that lambda once on
 * retryExecutor. Only the first load forwards the query's refresh flag. Later pages always ask
 * without it.
 */
package com.solrafen.norranex.presentation.workplace.forms.inbox

import androidx.lifecycle.MutableLiveData
import androidx.paging.PositionalDataSource

import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.datalayer.repository.forms.inbox.InboxFormRepository

import java.util.concurrent.Executor

class PositionalInboxFormsDataSource(
    private val repository: InboxFormRepository,
    private val query: InboxFormsViewModel.Query,
    private val retryExecutor: Executor
) : PositionalDataSource<InboxForm>() {

    /**
     * Posted by every load: LOADING, then LOADED, EMPTY or an error.
     */
    val networkState = MutableLiveData<NetworkState>()
    /**
     * Posted only by loadInitial, so the UI can tell a first load apart from page loads.
     */
    val initialLoad = MutableLiveData<NetworkState>()
    /**
     * Last request of this source, stored after each completed call whose callback is still unused.
     */
    private var retry: (() -> Unit)? = null

    override fun loadInitial(
        params: LoadInitialParams,
        callback: LoadInitialCallback<InboxForm>
    ) {
        // postValue is used because loads run on executor threads, not the main thread.
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)

        repository.getForms(query.userId, params.requestedStartPosition, params.requestedLoadSize, query.query,
            query.refresh)
            .subscribe({ formsListing ->
                retry = {
                    loadInitial(params, callback)
                }
                val pagedListData = formsListing.data
                // Both a null list and an empty list count as EMPTY.
                val finalState = if (pagedListData == null || pagedListData.isEmpty()) {
                    NetworkState.EMPTY
                } else {
                    NetworkState.LOADED
                }

                networkState.postValue(finalState)
                initialLoad.postValue(finalState)
                if (finalState != NetworkState.EMPTY) {
                    retry = null
                    // The page is handed over at position 0, whatever requestedStartPosition was.
                    callback.onResult(pagedListData!!, 0)
                }
            }, { th ->
                retry = {
                    loadInitial(params, callback)
                }
                // A Throwable without a message still gives a non-null error text.
                val errorState = NetworkState.error(th.message ?: "unknown error")
                networkState.postValue(errorState)
                initialLoad.postValue(errorState)
            })
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<InboxForm>) {
        // Only starts that fall on a page boundary are fetched. With loadSize 10, start 20 loads
        // and start 25 returns an empty list without a request.
        if (params.startPosition % params.loadSize != 0) {
            callback.onResult(listOf())
            return
        }
        networkState.postValue(NetworkState.LOADING)
        repository.getForms(query.userId, params.startPosition, params.loadSize, query.query, false)
            .subscribe({ formsListing ->
                retry = null
                // A null list from the repository is passed on as an empty page.
                callback.onResult(formsListing.data ?: listOf())
                networkState.postValue(NetworkState.LOADED)
            }, { th ->
                retry = {
                    loadRange(params, callback)
                }
                networkState.postValue(NetworkState.error(th.message ?: "unknown error"))
            })
    }

    fun retryAllFailed() {
        // The lambda is taken and cleared before it runs, so a second call cannot start the same
        // request again. A new failure during the rerun sets retry anew.
        val prevRetry = retry
        retry = null
        if (prevRetry != null) {
            retryExecutor.execute {
                prevRetry()
            }
        }
    }

}
