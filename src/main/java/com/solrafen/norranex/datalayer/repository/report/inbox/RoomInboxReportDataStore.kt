/*
 * Reads and writes inbox reports in the Room database. getReports runs a sorted, searched page
 * read and the user's total count inside one transaction, then narrows to a single form in memory
 * when formId is set. The result is a list with its total, emitted unless the subscriber has
 * already disposed. The writes are deferred Completables, and the replace variant clears and
 * inserts in one transaction.
 */
package com.solrafen.norranex.datalayer.repository.report.inbox

import com.solrafen.norranex.datalayer.local.NorranexFormsDb
import com.solrafen.norranex.datalayer.local.entities.InboxReport
import com.solrafen.norranex.datalayer.remote.responses.InboxReportsList
import com.solrafen.norranex.datalayer.repository.OptionalResult
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType
import io.reactivex.Completable
import io.reactivex.Single

class RoomInboxReportDataStore(private val db: NorranexFormsDb) : InboxReportDataStore {
    override fun getReports(query: InboxReportQuery): Single<OptionalResult<InboxReportsList>> {
        return Single.create {
            var reports: List<InboxReport> = emptyList()
            var total = 0
            // A lone % in LIKE matches every row; search text becomes %text%, a substring match.
            var querySearch = "%"
            if (query.query != null) {
                querySearch = "%${query.query}%"
            }
            // One transaction, so the page and the total count come from the same state of the
            // table. For one form, all matching reports are read, and that form's are counted and
            // paged here.
            val offset = if (query.formId == null) query.start else 0
            val limit = if (query.formId == null) query.pageSize else Int.MAX_VALUE
            db.runInTransaction {
                reports = when (query.orderBy) {
                    ReportSortType.DATE -> db.inboxReportsDao()
                        .loadReportsByTimeStamp(query.userId, offset, limit, querySearch)
                    ReportSortType.FORM_NAME -> db.inboxReportsDao()
                        .loadReportsByFormName(query.userId, offset, limit, querySearch)
                    ReportSortType.USER -> db.inboxReportsDao()
                        .loadReportsByUserName(query.userId, offset, limit, querySearch)
                }
                total = db.inboxReportsDao().getCountReports(query.userId, querySearch)
            }
            // getCountReports counted the user's matches across all forms, so both the page and
            // the total are redone here; for example, 35 matching form reports with start 20 and
            // pageSize 10 keep items 20 to 29 with total 35.
            if (query.formId != null) {
                val formReports = reports.filter { it.formId == query.formId }
                reports = formReports.drop(query.start).take(query.pageSize)
                total = formReports.size
            }
            // Emitting to a disposed emitter is skipped, so a subscriber that has left receives
            // nothing.
            if (!it.isDisposed) {
                it.onSuccess(OptionalResult.of(InboxReportsList(reports, total)))
            }
        }
    }

    /**
     * The insert runs only when the Completable is subscribed, not when save is called.
     */
    override fun save(reports: List<InboxReport>) = Completable.fromAction {
            db.inboxReportsDao().insert(reports)
        }


    override fun removeAllReportsAndSave(reports: List<InboxReport>) = Completable.fromAction {
        // Inside a transaction an exception in insert rolls back the removal too, and readers
        // never see the table emptied between the two steps.
        db.runInTransaction {
            db.inboxReportsDao().removeAllReports()
            db.inboxReportsDao().insert(reports)
        }
    }
}
