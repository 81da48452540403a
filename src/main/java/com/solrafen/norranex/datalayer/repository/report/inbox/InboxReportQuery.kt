/*
 * Parameters of one inbox page request; start is an item offset, and as a data class equal queries
 * compare equal.
 */
package com.solrafen.norranex.datalayer.repository.report.inbox

import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

data class InboxReportQuery (
    val userId: String,
    val orderBy: ReportSortType,
    val start: Int,
    val pageSize: Int,
    val query: String?,
    val formId: Long?,
    var fromUserId: String?
)
