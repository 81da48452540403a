/*
 * Stores reports in the Room database and reads them back as pages. Each method wraps its work in
 * a Completable or Single, so nothing touches the database until subscription.
 * removeAllReportsAndSave clears and inserts inside one transaction, so no reader sees the table
 * empty in between. getReports builds a search pattern and reads a page and the total count
 * together. When a form is given, it then pages that form's reports in memory.
 */
package com.solrafen.norranex.datalayer.repository.report.my

import android.annotation.SuppressLint

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.Report
import com.solrafen.norranex.datalayer.remote.responses.ReportsList
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

import io.reactivex.Completable
import io.reactivex.Single

@SuppressLint("CheckResult")
class RoomReportDataStore(
    private val db: NorranexFormsDb
) : ReportDataStore {

    override fun save(reports: List<Report>): Completable {
        return Completable.fromAction {
            db.reportsDao().insert(reports)
        }
    }

    override fun removeAllReportsAndSave(reports: List<Report>): Completable {
        return Completable.fromAction {
            db.runInTransaction {
                db.reportsDao().removeAllReports()
                db.reportsDao().insert(reports)
            }
        }
    }

    override fun getReports(query: ReportQuery): Single<OptionalResult<ReportsList>> = Single.create { subscriber ->
        var reports: List<Report> = listOf()
        var countReports = 0

        // The wildcard pattern is '%' alone when there is no search text, and '%ab%' for the text
        // 'ab'. The same pattern goes to both the page read and the count read.
        var wildQuery = "%"

        if (query.query != null) {
            wildQuery += query.query + "%"
        }

        // The page and the total count are read in one transaction, so the count agrees with the
        // page. start is used directly as an offset here. For one form, all of the owner's
        // matching reports are read, and that form's are counted and paged here.
        val offset = if (query.formId == null) query.start else 0
        val limit = if (query.formId == null) query.pageSize else Int.MAX_VALUE
        db.runInTransaction {
            reports  = when (query.orderBy) {
                ReportSortType.DATE -> db.reportsDao().loadReportsByTimeStamp(query.appOwnerId, offset, limit, wildQuery)
                ReportSortType.FORM_NAME -> db.reportsDao().loadReportsByFormName(query.appOwnerId, offset, limit, wildQuery)
                ReportSortType.USER -> db.reportsDao().loadReportsByUserName(query.appOwnerId, offset, limit, wildQuery)
            }
            countReports = db.reportsDao().getCountReports(query.appOwnerId, wildQuery)
        }
        // The count from the database spans all forms, so it is replaced by this form's total. For
        // example, with 30 of the form's reports, start 20 and pageSize 10, the last 10 are kept
        // and the count is 30.
        if (query.formId != null) {
            val formReports = reports.filter { it.formId == query.formId }
            reports = formReports.drop(query.start).take(query.pageSize)
            countReports = formReports.size
        }

        // Nothing is delivered if the subscriber was disposed while the reads ran.
        if (!subscriber.isDisposed) {
            subscriber.onSuccess(OptionalResult.of(ReportsList(reports, countReports)))
        }
    }
}
