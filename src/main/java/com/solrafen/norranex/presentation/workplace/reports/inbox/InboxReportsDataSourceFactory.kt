/*
 * Builds inbox report data sources for the paging library from one fixed repository, query and
 * retry executor.
 */
package com.solrafen.norranex.presentation.workplace.reports.inbox

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.solrafen.norranex.datalayer.local.entities.InboxReport
import com.solrafen.norranex.datalayer.repository.report.inbox.InboxReportRepository

import java.util.concurrent.Executor

class InboxReportsDataSourceFactory(
    private val repository: InboxReportRepository,
    private val query: InboxReportsViewModel.Query,
    private val retryExecutor: Executor
) : DataSource.Factory<Int, InboxReport>() {

    /**
     * Exposes the latest source so observers can reach its network state and retry hooks.
     */
    val sourceLiveData = MutableLiveData<InboxReportsPositionalDataSource>()

    /**
     * A fresh source is made on each call. postValue lets this run off the main thread, and
     * observers see the new source only once the main thread handles the post.
     */
    override fun create(): DataSource<Int, InboxReport> {
        return InboxReportsPositionalDataSource(repository, query, retryExecutor).also {
            sourceLiveData.postValue(it)
        }
    }
}
