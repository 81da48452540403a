/*
 * Adapts inbox reports to the shared report list by telling the base adapter, for each item, what
 * name, description and date text to show, whether the row is enabled and whether its menu
 * appears. The description depends on the current sort type, so the same report reads differently
 * under each sort. The row is enabled only when the report has a PDF file.
 */
package com.solrafen.norranex.presentation.workplace.reports.inbox

import android.view.LayoutInflater

import com.solrafen.norranex.datalayer.local.entities.InboxReport
import com.solrafen.norranex.datalayer.local.entities.ReportFileType
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.Utils
import com.solrafen.norranex.presentation.workplace.reports.BaseReportsAdapter
import com.solrafen.norranex.presentation.workplace.reports.OnItemReportListener
import com.solrafen.norranex.presentation.workplace.reports.ReportSortType

class InboxReportsAdapter(
    inflater: LayoutInflater,
    listener: OnItemReportListener<InboxReport>,
    sortType: ReportSortType,
    private val formatter: DateFormatter,
    private val showMenu: Boolean
) : BaseReportsAdapter<InboxReport>(inflater, listener, Utils.DIFF_CALLBACK_INBOX_REPORT) {

    /**
     * Mutable and read each time a description is built. Reassigning it does not refresh rows by
     * itself; only rows bound afterwards pick up the new wording.
     */
    var sortType = sortType

    /**
     * A report with no timestamp gives a null date rather than formatted text.
     */
    override fun getItemDate(item: InboxReport): String? {
        return item.timeStamp?.let { formatter.toText(it) }

    }

    /**
     * For a report from owner N with email E on form F, the text is "N (E)" when sorted by form
     * name, "F from N" when sorted by date, and just "F" when sorted by user.
     */
    override fun getItemDescription(item: InboxReport): String? {
        return item.let {
            when (sortType) {
                ReportSortType.FORM_NAME -> { "${it.reportOwnerName} (${it.reportOwnerEmail})" }
                ReportSortType.DATE -> { "${it.formName} from ${it.reportOwnerName}" }
                ReportSortType.USER -> { it.formName }
            }
        }
    }

    override fun getItemName(item: InboxReport): String? {
        return item.name
    }

    /**
     * A null file list, an empty list or a list without any PDF entry all give false, which
     * disables the row.
     */
    override fun isItemEnabled(item: InboxReport): Boolean {
        return item.let { inboxReport ->
            inboxReport.files?.any { it.type == ReportFileType.PDF } ?: false
        }
    }

    /**
     * The item is ignored, so every row shows or hides its menu together according to the
     * constructor flag.
     */
    override fun isMenuShow(item: InboxReport): Boolean {
        return showMenu
    }
}
