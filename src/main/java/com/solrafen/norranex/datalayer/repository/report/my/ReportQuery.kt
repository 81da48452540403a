/*
 * Parameters of one report page: owner, sort order, item offset, page size, optional search text
 * and form.
 */
package com.solrafen.norranex.datalayer.repository.report.my

import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

data class ReportQuery(
    val appOwnerId: String,
    val orderBy: ReportSortType,
    val start: Int,
    val pageSize: Int,
    val query: String?,
    val formId: Long?,
)
