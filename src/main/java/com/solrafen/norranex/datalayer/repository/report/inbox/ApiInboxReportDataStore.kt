/*
 * Serves inbox report pages from the server. getReports maps the app's sort choice to the
 * request's order name and converts the query's item offset into a page index. It then builds an
 * InboxReportsRequest aimed at the application's processor URL and wraps the server's reply in an
 * OptionalResult. InboxReportRepository only reads from this store and sends its writes to the
 * local store.
 */
package com.solrafen.norranex.datalayer.repository.report.inbox

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.local.entities.InboxReport
import com.solrafen.norranex.datalayer.remote.ServerApi
import com.solrafen.norranex.datalayer.remote.requests.InboxReportsRequest
import com.solrafen.norranex.datalayer.remote.requests.ReportsRequest
import com.solrafen.norranex.datalayer.remote.responses.InboxReportsList
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType
import io.reactivex.Completable
import io.reactivex.Single

class ApiInboxReportDataStore(private val api: ServerApi) : InboxReportDataStore {
    override fun getReports(query: InboxReportQuery): Single<OptionalResult<InboxReportsList>> {
        // The when is used as an expression with no else branch, so a new ReportSortType value
        // will not compile here until it is mapped.
        val orderByType = when (query.orderBy) {
            ReportSortType.DATE -> ReportsRequest.ReportOrderByType.DATE
            ReportSortType.FORM_NAME -> ReportsRequest.ReportOrderByType.FORM_NAME
            ReportSortType.USER -> ReportsRequest.ReportOrderByType.USER
        }
        val processorUrl =  NorranexApplication.getInstance().processorUrl
        // The server expects a page index rather than an item offset
        val start = query.start / query.pageSize
        val request = InboxReportsRequest.Builder().apply{
            this.apiEndpoint = processorUrl
            this.orderBy = orderByType.nameStr
            this.start = start
            this.pageSize = query.pageSize
            this.query = query.query
            this.formId = query.formId
            this.userId = query.userId
            this.fromUserId = query.fromUserId
        }.build()
        // Each server reply is wrapped as a present result, and a failed call reaches the
        // subscriber as the Single's error.
        return api.getInboxReports(request).flatMap { Single.just(OptionalResult.of(it)) }
    }

    override fun save(reports: List<InboxReport>): Completable {
        throw UnsupportedOperationException()
    }

    override fun removeAllReportsAndSave(reports: List<InboxReport>): Completable {
        throw UnsupportedOperationException()
    }

}
