/*
 * Loads pages of forms from the repository into a positional paged list and reports progress
 * through two LiveData streams. loadInitial asks for the first page, passing the query's user id,
 * text and refresh flag, and posts LOADING, then LOADED, EMPTY or an error. loadRange asks for
 * later pages with refresh always false and only updates networkState. When a request fails or the
 * first page is empty, a closure that repeats it is kept, and retryAllFailed runs that closure
 * once on retryExecutor.
 */
package com.solrafen.norranex.presentation.workplace.forms.my

import androidx.lifecycle.MutableLiveData
import androidx.paging.PositionalDataSource

import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.repository.Result
import com.solrafen.norranex.datalayer.repository.forms.my.FormRepository

import io.reactivex.observers.DisposableSingleObserver

import java.util.concurrent.Executor

class PositionalFormsDataSource(
        private val repository: FormRepository,
        private val query: FormViewModel.Query,
        private val retryExecutor: Executor
) : PositionalDataSource<FormJsonView>() {

    /**
     * networkState follows every request, first page and later ranges alike, while initialLoad
     * only follows loadInitial.
     */
    val networkState = MutableLiveData<NetworkState>()
    val initialLoad = MutableLiveData<NetworkState>()

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<FormJsonView>) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)

        repository.getForms(query.userId, params.requestedStartPosition, params.requestedLoadSize, query.query, query.refresh)
                .subscribe(object : DisposableSingleObserver<Result<List<FormJsonView>>>() {
                    override fun onSuccess(r: Result<List<FormJsonView>>) {
                        // retry is kept only while the callback is unused (an error or an EMPTY
                        // result), so retryAllFailed never re-issues a completed request.
                        retry = { loadInitial(params, callback) }
                        val list = r.data
                        // A null list and an empty list both count as EMPTY.
                        val state = if (list == null || list.isEmpty()) NetworkState.EMPTY else NetworkState.LOADED
                        networkState.postValue(state)
                        initialLoad.postValue(state)
                        if (state != NetworkState.EMPTY) {
                            retry = null
                            // The state is LOADED only when the list was non-null and non-empty,
                            // so the !! cannot throw here; no total count is passed, only the
                            // start position.
                            callback.onResult(r.data!!, params.requestedStartPosition)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The closure reuses the same params and callback, so a retry asks for
                        // exactly the same page.
                        retry = { loadInitial(params, callback) }
                        // A throwable with a null message is reported as "unknown error".
                        val error = NetworkState.error(e.message ?: "unknown error")
                        networkState.postValue(error)
                        initialLoad.postValue(error)
                    }
                })
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<FormJsonView>) {
        // Only ranges that start on a multiple of loadSize are fetched: start 30 with loadSize 20
        // leaves 10, so it gets an empty result at once, with no request and no LOADING posted,
        // while start 40 leaves 0 and is fetched.
        if (params.startPosition % params.loadSize != 0) {
            callback.onResult(emptyList())
            return
        }
        networkState.postValue(NetworkState.LOADING)

        repository.getForms(query.userId, params.startPosition, params.loadSize, query.query, false)
                .subscribe(object : DisposableSingleObserver<Result<List<FormJsonView>>>() {
                    override fun onSuccess(r: Result<List<FormJsonView>>) {
                        retry = null
                        // Null data is handed to the paging callback as an empty list.
                        callback.onResult(r.data ?: emptyList())
                        networkState.postValue(NetworkState.LOADED)
                    }

                    override fun onError(e: Throwable) {
                        retry = { loadRange(params, callback) }
                        networkState.postValue(NetworkState.error(e.message ?: "unknown error"))
                    }
                })
    }

    /**
     * The reload closure for the last request. It is null unless the last request failed or the
     * first page came back empty.
     */
    private var retry: (() -> Unit)? = null

    /**
     * retry is cleared before the closure runs, so a second call made in the meantime does
     * nothing; if the repeated request fails again, it stores a new closure.
     */
    fun retryAllFailed() {
        val prevRetry = retry
        retry = null
        if (prevRetry != null) {
            retryExecutor.execute(prevRetry)
        }
    }
}
