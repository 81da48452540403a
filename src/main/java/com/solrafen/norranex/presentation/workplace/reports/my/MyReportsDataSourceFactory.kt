/*
 * Creates positional data sources for the user's own reports, all sharing one repository, query
 * and retry executor. Each new source is published through sourceLiveData so that observers can
 * reach whichever source is current.
 */
package com.solrafen.norranex.presentation.workplace.reports.my

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.solrafen.norranex.datalayer.local.entities.Report
import com.solrafen.norranex.datalayer.repository.report.my.ReportRepository

import java.util.concurrent.Executor

class MyReportsDataSourceFactory(
    private val repository: ReportRepository,
    private val query: MyReportsViewModel.Query,
    private val retryExecutor: Executor
) :
    DataSource.Factory<Int, Report>() {
    val sourceLiveData = MutableLiveData<ReportsPositionalDataSource>()

    override fun create(): DataSource<Int, Report> {
        val source = ReportsPositionalDataSource(repository, query, retryExecutor)
        // postValue lets create run off the main thread, but the new source reaches observers
        // later, not before create returns.
        sourceLiveData.postValue(source)
        return source
    }
}
