/*
 * Serves report pages from the server and supports no local writes. getReports turns a ReportQuery
 * into a ReportsRequest: it maps the screen's sort type onto the request's order type, turns the
 * item offset into a page index and adds the application's processor URL. It then wraps the
 * response in OptionalResult. save and removeAllReportsAndSave throw UnsupportedOperationException
 * when called, before any Completable is returned.
 */
package com.solrafen.norranex.datalayer.repository.report.my

import android.annotation.SuppressLint

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.datalayer.local.entities.Report
import com.solrafen.norranex.datalayer.remote.ServerApi
import com.solrafen.norranex.datalayer.remote.requests.ReportsRequest
import com.solrafen.norranex.datalayer.remote.responses.ReportsList
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

import io.reactivex.Completable
import io.reactivex.Single

@SuppressLint("CheckResult")
class ApiReportDataStore(
    private val api: ServerApi
) : ReportDataStore {

    override fun save(reports: List<Report>): Completable {
        throw UnsupportedOperationException()
    }

    override fun removeAllReportsAndSave(reports: List<Report>): Completable {
        throw UnsupportedOperationException()
    }

    override fun getReports(query: ReportQuery): Single<OptionalResult<ReportsList>> {
        val orderByType = when (query.orderBy) {
            ReportSortType.DATE -> ReportsRequest.ReportOrderByType.DATE
            ReportSortType.FORM_NAME -> ReportsRequest.ReportOrderByType.FORM_NAME
            ReportSortType.USER -> ReportsRequest.ReportOrderByType.USER
        }
        val processorUrl = NorranexApplication.getInstance().processorUrl
        // The request pages by index, not by item offset. A start of 40 with pageSize 20 gives
        // page 2, a start of 45 rounds down to the same page, and a pageSize of 0 throws
        // ArithmeticException.
        val startPage = query.start / query.pageSize

        return api.getReports(
            ReportsRequest.Builder().apply {
                this.appOwnerId = query.appOwnerId
                this.apiEndpoint = processorUrl
                this.orderBy = orderByType
                this.start = startPage
                this.pageSize = query.pageSize
                this.query = query.query
                this.formId = query.formId
            }.build(),
        ).flatMap { Single.just(OptionalResult.of(it)) }
    }
}
