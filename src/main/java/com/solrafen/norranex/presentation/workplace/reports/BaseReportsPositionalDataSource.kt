/*
 * Base class for report data sources that share the network-state LiveData, the retry closure and
 * the range alignment check. Subclasses load the first page themselves and report failures with
 * initialError. They fetch later ranges in loadRangeExt and record or clear retries with setRetry.
 */
package com.solrafen.norranex.presentation.workplace.reports

import androidx.lifecycle.MutableLiveData
import androidx.paging.PositionalDataSource

import com.solrafen.norranex.datalayer.NetworkState

import java.util.concurrent.Executor

abstract class BaseReportsPositionalDataSource<T>(
    private val retryExecutor: Executor
) :
    PositionalDataSource<T>() {

    /**
     * Keeps reload as the retry closure and posts the same error state to both LiveData streams.
     */
    protected fun initialError(e: Throwable, reload: () -> Unit) {
        retry = { reload() }

        val error = NetworkState.error(e.message ?: "unknown error")
        networkState.postValue(error)
        initialLoad.postValue(error)
    }

    val networkState = MutableLiveData<NetworkState>()
    val initialLoad = MutableLiveData<NetworkState>()

    private var retry: (() -> Any)? = null
    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<T>) {
        // A start that is not a multiple of loadSize gets an empty result at once, so loadRangeExt
        // only ever sees aligned ranges, for example start 40 with loadSize 20.
        if (params.startPosition % params.loadSize != 0) {
            callback.onResult(emptyList())
            return
        }
        loadRangeExt(params, callback)
    }

    abstract fun loadRangeExt(params: LoadRangeParams, callback: LoadRangeCallback<T>)

    /**
     * Passing null clears the closure, so the next retryAllFailed does nothing.
     */
    protected fun setRetry(retry: (() -> Any)?) {
        this.retry = retry
    }

    /**
     * Runs the stored closure once on retryExecutor and clears it first, so repeated calls do not
     * run it twice.
     */
    fun retryAllFailed() {
        val prevRetry = retry
        retry = null
        if (prevRetry != null) {
            retryExecutor.execute {
                prevRetry()
            }
        }
    }
}
