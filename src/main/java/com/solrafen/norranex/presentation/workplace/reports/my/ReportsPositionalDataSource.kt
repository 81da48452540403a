/*
 * Loads reports page by page from ReportRepository for the paging library, using one Query fixed
 * at construction. loadInitial fetches from offset 0 and reports to both networkState and
 * initialLoad, while loadRange fetches later pages and reports only to networkState. A failed load
 * stores in retry a closure repeating the same call, and retryAllFailed runs it on retryExecutor.
 * postValue lets state be published from whatever thread the repository's Single delivers on.
 */
package com.solrafen.norranex.presentation.workplace.reports.my

import androidx.lifecycle.MutableLiveData
import androidx.paging.PositionalDataSource

import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.local.entities.Report
import com.solrafen.norranex.datalayer.remote.responses.ReportsList
import com.solrafen.norranex.datalayer.repository.Result
import com.solrafen.norranex.datalayer.repository.report.my.ReportQuery
import com.solrafen.norranex.datalayer.repository.report.my.ReportRepository

import io.reactivex.observers.DisposableSingleObserver

import java.util.concurrent.Executor

class ReportsPositionalDataSource(
        private val repository: ReportRepository,
        private val query: MyReportsViewModel.Query,
        private val retryExecutor: Executor
) : PositionalDataSource<Report>() {


    /**
     * Holds at most one pending retry; a newer failure replaces the older one.
     */
    private var retry: (() -> Unit)? = null
    val networkState = MutableLiveData<NetworkState>()
    val initialLoad = MutableLiveData<NetworkState>()

    override fun loadInitial(
            params: LoadInitialParams,
            callback: LoadInitialCallback<Report>
    ) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)
        val queryModel =
                ReportQuery(this.query.appOwnerId, query.sortFilter, 0, params.requestedLoadSize, this.query.query, this.query.formId)
        repository.getReports(queryModel, true).subscribe(object : DisposableSingleObserver<Result<ReportsList>>() {
            override fun onSuccess(result: Result<ReportsList>) {
                // retry is kept only while the callback is unused (an EMPTY result), since a
                // completed load cannot be replayed.
                retry = { this@ReportsPositionalDataSource.loadInitial(params, callback) }
                // A response with no data or with total 0 becomes EMPTY; total 5 becomes LOADED.
                val loaded = if (result.data != null && result.data!!.total > 0) {
                    NetworkState.LOADED
                } else {
                    NetworkState.EMPTY
                }
                networkState.postValue(loaded)
                initialLoad.postValue(loaded)
                // only a non-empty result is handed to the paging callback
                if (NetworkState.LOADED == loaded) {
                    retry = null
                    // Position 0 matches the offset used in queryModel.
                    callback.onResult(result.data!!.reports!!, 0)
                }
            }

            override fun onError(e: Throwable) {
                retry = { this@ReportsPositionalDataSource.loadInitial(params, callback) }
                // A throwable without a message is reported as "unknown error".
                val error = NetworkState.error(e.message ?: "unknown error")
                networkState.postValue(error)
                initialLoad.postValue(error)
            }

        })
    }

    override fun loadRange(
            params: LoadRangeParams,
            callback: LoadRangeCallback<Report>
    ) {
        // Only offsets on a page boundary are fetched: with loadSize 10, start 20 requests offset
        // 20, while start 25 is answered at once with an empty list.
        if (params.startPosition % params.loadSize != 0) {
            callback.onResult(listOf())
            return
        }
        networkState.postValue(NetworkState.LOADING)
        val queryModel = ReportQuery(this.query.appOwnerId, query.sortFilter, params.startPosition, params.loadSize, this.query.query, this.query.formId)
        repository.getReports(queryModel, false)
                .subscribe(object : DisposableSingleObserver<Result<ReportsList>>() {

                    override fun onSuccess(result: Result<ReportsList>) {
                        // A successful page clears any retry left by an earlier failure.
                        retry = null

                        // A null body or a null report list is handed on as an empty page.
                        callback.onResult(result.data?.reports.orEmpty())
                        networkState.postValue(NetworkState.LOADED)
                    }

                    override fun onError(e: Throwable) {
                        // Capturing the same params and callback makes a retry fill the same
                        // range.
                        retry = { this@ReportsPositionalDataSource.loadRange(params, callback) }
                        networkState.postValue(NetworkState.error(e.message ?: "unknown error"))
                    }

                })
    }

    /**
     * The closure is taken and cleared before scheduling, so a second call before it runs cannot
     * replay the same load twice.
     */
    fun retryAllFailed() {
        val prevRetry = retry
        retry = null
        prevRetry?.let {
            retryExecutor.execute {
                it.invoke()
            }
        }
    }


}
