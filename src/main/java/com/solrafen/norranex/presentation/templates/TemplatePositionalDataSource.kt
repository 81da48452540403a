/*
 * Pages Template records from TemplateRepository into a Paging PositionalDataSource, listing a
 * category when the query text is null or empty and running a text search otherwise. Each load
 * posts LOADING, subscribes an observer to the repository's Single, then posts LOADED, EMPTY or an
 * error with the exception message. A failed load stores a closure in retry that repeats the same
 * call with its original params and callback. retryAllFailed takes that closure, clears it and
 * runs it on retryExecutor.
 */
package com.solrafen.norranex.presentation.templates

import androidx.lifecycle.MutableLiveData
import androidx.paging.PositionalDataSource
import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.datalayer.repository.Result
import com.solrafen.norranex.datalayer.repository.template.TemplateRepository
import io.reactivex.Single
import io.reactivex.observers.DisposableSingleObserver
import java.util.concurrent.Executor

class TemplatePositionalDataSource(
    private val repository: TemplateRepository,
    private val query: TemplateViewModel.Query,
    private val retryExecutor: Executor
) : PositionalDataSource<Template>() {
    // keep a function reference for the retry event
    private var retry: (() -> Unit)? = null
    /**
     * networkState tracks every load, while initialLoad is posted only by loadInitial, so
     * observers can tell a first-page state from a later page's state.
     */
    val networkState = MutableLiveData<NetworkState>()
    val initialLoad = MutableLiveData<NetworkState>()

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Template>) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)

        val observer = object : DisposableSingleObserver<Result<List<Template>>>() {
            override fun onError(e: Throwable) {
                retry = { loadInitial(params, callback) }
                val error = NetworkState.error(e.message ?: "unknown error")
                networkState.postValue(error)
                initialLoad.postValue(error)
            }

            override fun onSuccess(t: Result<List<Template>>) {
                // Kept only while the callback is unused (an EMPTY result), so retryAllFailed
                // never re-runs a completed load.
                retry = { loadInitial(params, callback) }

                @Suppress("UNCHECKED_CAST")
                val templates = t.data as List<Template>

                // An empty first page becomes EMPTY and the paging callback is not called.
                val ns = if (templates.isNotEmpty()) NetworkState.LOADED else NetworkState.EMPTY
                networkState.postValue(ns)
                initialLoad.postValue(ns)

                if (ns == NetworkState.LOADED) {
                    retry = null
                    // The total count passed is the page's own size, so 20 templates report
                    // position 0 and a total of 20.
                    callback.onResult(templates, 0, templates.size)
                }
            }
        }

        // If categoryId is also null, the method returns here without subscribing, so LOADING
        // stays posted.
        val observable = if (query.query.isNullOrEmpty()) {
            val categoryId = query.categoryId ?: return
            // The boolean is true here and false in loadRange.
            repository.getTemplates(
                categoryId,
                params.requestedStartPosition,
                params.requestedLoadSize, true
            )
        } else {
            val searchQuery = query.query ?: return
            repository.searchTemplates(
                params.requestedStartPosition,
                params.requestedLoadSize, searchQuery
            )
        }

        observable.subscribe(observer)
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Template>) {
        // Only starts that are a multiple of loadSize are fetched: with a loadSize of 20, start 40
        // hits the repository and start 30 gets an empty list.
        if (params.startPosition % params.loadSize != 0) {
            callback.onResult(emptyList())
            return
        }
        networkState.postValue(NetworkState.LOADING)

        val observer = object : DisposableSingleObserver<Result<List<Template>>>() {
            override fun onError(e: Throwable) {
                retry = {
                    loadRange(
                        params,
                        callback
                    )
                }
                networkState.postValue(NetworkState.error(e.message ?: "unknown error"))
            }

            override fun onSuccess(t: Result<List<Template>>) {
                retry = null

                // A null data list is delivered as an empty page.
                @Suppress("UNCHECKED_CAST")
                callback.onResult(t.data.orEmpty())
                networkState.postValue(NetworkState.LOADED)
            }
        }

        val observable = if (query.query.isNullOrEmpty()) {
            val categoryId = query.categoryId ?: return
            repository.getTemplates(categoryId, params.startPosition, params.loadSize, false)
        } else {
            val searchQuery = query.query ?: return
            repository.searchTemplates(params.startPosition, params.loadSize, searchQuery)
        }

        observable.subscribe(observer)
    }

    /**
     * Re-runs the last recorded load on the retry executor.
     */
    fun retryAllFailed() {
        // The closure is read and cleared before it runs, so each recorded retry runs once; a
        // retry that fails again records a new closure.
        val prevRetry = retry
        retry = null
        if (prevRetry != null) {
            retryExecutor.execute {
                prevRetry()
            }
        }
    }
}
