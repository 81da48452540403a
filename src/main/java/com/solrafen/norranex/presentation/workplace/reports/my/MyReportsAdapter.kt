/*
 * Supplies the report-specific parts of the shared reports adapter for each row: whether its menu
 * shows, whether the row is enabled, and which date, name and description text appear. The
 * description format depends on sortType, which is mutable and read on every call.
 */
package com.solrafen.norranex.presentation.workplace.reports.my

import android.view.LayoutInflater

import com.solrafen.norranex.datalayer.local.entities.Report
import com.solrafen.norranex.datalayer.local.entities.ReportFileType
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.Utils
import com.solrafen.norranex.presentation.workplace.reports.BaseReportsAdapter
import com.solrafen.norranex.presentation.workplace.reports.OnItemReportListener
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

class MyReportsAdapter(
    inflater: LayoutInflater,
    listener: OnItemReportListener<Report>,
    var sortType: ReportSortType,
    private val formatter: DateFormatter,
    private val userId: String
) : BaseReportsAdapter<Report>(inflater, listener, Utils.DIFF_CALLBACK_REPORT) {

    /**
     * The menu appears only when the form owner's id, as a string, equals the current userId.
     */
    override fun isMenuShow(item: Report): Boolean = userId == item.formOwner.id.toString()

    /**
     * A row is enabled only if at least one attached file is a PDF. A null file list counts as not
     * enabled.
     */
    override fun isItemEnabled(item: Report): Boolean = item.files?.any { it.type == ReportFileType.PDF } ?: false

    override fun getItemDate(item: Report): String? = item.timeStamp?.let { formatter.toText(it) }

    override fun getItemName(item: Report): String? = item.name

    /**
     * DATE shows the form and the report owner, USER shows only the form name, and FORM_NAME shows
     * the owner's name followed by the email in parentheses.
     */
    override fun getItemDescription(item: Report): String =
        when (sortType) {
            ReportSortType.DATE ->{
                "${item.formName} from ${item.reportOwnerName}"
            }
            ReportSortType.USER ->{
                "${item.formName}"
            }
            ReportSortType.FORM_NAME -> {
                val reportOwnerName = item.reportOwnerName
                val reportOwnerEmail = item.reportOwnerEmail
                "${reportOwnerName} (${reportOwnerEmail})"
            }
        }
}
