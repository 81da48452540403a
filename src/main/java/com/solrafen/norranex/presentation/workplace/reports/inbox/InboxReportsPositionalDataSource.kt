/*
 * Loads inbox reports page by page from the repository for paging. The first load asks for a page
 * from offset 0. Later loads ask for the range the paging library requests. Both report progress
 * through the network state. A retry action is kept whenever a callback has not been answered, and
 * it is cleared once results are delivered.
 */
package com.solrafen.norranex.presentation.workplace.reports.inbox

import androidx.paging.PositionalDataSource

import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.local.entities.InboxReport
import com.solrafen.norranex.datalayer.remote.responses.InboxReportsList
import com.solrafen.norranex.datalayer.repository.Result
import com.solrafen.norranex.datalayer.repository.report.inbox.InboxReportQuery
import com.solrafen.norranex.datalayer.repository.report.inbox.InboxReportRepository
import com.solrafen.norranex.presentation.workplace.reports.BaseReportsPositionalDataSource

import io.reactivex.observers.DisposableSingleObserver

import java.util.concurrent.Executor

class InboxReportsPositionalDataSource(
    private val repository: InboxReportRepository,
    private val query: InboxReportsViewModel.Query,
    retryExecutor: Executor
) : BaseReportsPositionalDataSource<InboxReport>(retryExecutor) {

    override fun loadInitial(params: PositionalDataSource.LoadInitialParams, callback: PositionalDataSource.LoadInitialCallback<InboxReport>) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)
        // The initial load always starts at offset 0 and uses the requested initial size. It
        // passes true to the repository, while later range loads pass false.
        val inboxReportQuery = InboxReportQuery(
            query.userId,
            query.sortFilter,
            0,
            params.requestedLoadSize,
            query.query,
            query.formId,
            query.fromUserId
        )

        repository.getReports(inboxReportQuery, true).subscribe(object : DisposableSingleObserver<Result<InboxReportsList>>() {
            override fun onError(e: Throwable) {
                initialError(e) {
                    loadInitial(params, callback)
                }
            }
            override fun onSuccess(result: Result<InboxReportsList>) {
                // The retry is set before the outcome is known. On an EMPTY result the callback is
                // never invoked, so the retry stays set and re-runs loadInitial with the same
                // params.
                setRetry {
                    loadInitial(params, callback)
                }
                // A null result body, null reports or an empty list all count as EMPTY.
                val initialState = if (result.data?.reports?.isNotEmpty() == true) {
                    NetworkState.LOADED
                } else {
                    NetworkState.EMPTY
                }
                networkState.postValue(initialState)
                initialLoad.postValue(initialState)
                if (initialState == NetworkState.LOADED) {
                    // The callback is used now, so it must not be replayed by a retry.
                    setRetry(null)
                    // The cast and !! hold because LOADED is only chosen when the reports list is
                    // non-null and non-empty.
                    callback.onResult((result.data as InboxReportsList).reports!!, 0)
                }
            }
        })
    }

    override fun loadRangeExt(params: PositionalDataSource.LoadRangeParams, callback: PositionalDataSource.LoadRangeCallback<InboxReport>) {
        networkState.postValue(NetworkState.LOADING)
        // The query uses the range's own offset and size. For example, startPosition 40 and
        // loadSize 20 ask for 20 reports starting at 40.
        val inboxReportQuery = InboxReportQuery(
            query.userId,
            query.sortFilter,
            params.startPosition,
            params.loadSize,
            query.query,
            query.formId,
            query.fromUserId
        )
        repository.getReports(inboxReportQuery, false).subscribe(object : DisposableSingleObserver<Result<InboxReportsList>>() {
            override fun onError(e: Throwable) {
                // The retry goes through loadRange with the same params and callback, so the same
                // range is asked for again.
                setRetry {
                    loadRange(params, callback)
                }
                // A null exception message falls back to a fixed text, so the error state always
                // carries a message.
                networkState.postValue(NetworkState.error(e.message ?: "unknown error"))
            }
            override fun onSuccess(result: Result<InboxReportsList>) {
                setRetry(null)
                // A missing body or list delivers an empty page, and the state is still posted as
                // LOADED.
                callback.onResult(result.data?.reports.orEmpty())
                networkState.postValue(NetworkState.LOADED)
            }
        })
    }
}
