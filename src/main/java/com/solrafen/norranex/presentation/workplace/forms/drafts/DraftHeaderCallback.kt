/*
 * Decides where section headers appear in the drafts list and fills them in for
 * RecyclerHeadersDecoration. A subclass supplies the current sort type and the draft at a
 * position. The header text is the formatted timestamp under date sort or the form name under form
 * sort, and a header is drawn wherever that text differs from the previous row's.
 */
package com.solrafen.norranex.presentation.workplace.forms.drafts

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.DraftReport
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.extension.RecyclerHeadersDecoration

abstract class DraftHeaderCallback(
    private val inflater: LayoutInflater,
    private val formatter: DateFormatter
) : RecyclerHeadersDecoration.HeaderCallback {

    abstract fun getSortType(): DraftSortType

    /**
     * Under date sort a draft without a timestamp yields null.
     */
    private fun getHeaderText(report: DraftReport): String? {
        return when(getSortType()) {
            DraftSortType.DATE -> report.timestampUtc?.let { formatter.toText(it) }
            DraftSortType.FORM_NAME -> report.formName
        }
    }

    abstract fun getDraft(position: Int): DraftReport?

    override fun hasHeader(position: Int): Boolean {
        // The first row always starts a section.
        if (position == 0) {
            return true
        }

        val report = getDraft(position)
        val previousReport = getDraft(position - 1)
        val headerText = report?.let { getHeaderText(it) }
        val previousHeaderText = previousReport?.let { getHeaderText(it) }

        // Together the three clauses mean headerText != previousHeaderText. A row whose draft is
        // not loaded counts as null text.
        return (headerText == null && previousHeaderText != null) ||
                (headerText != null && previousHeaderText == null) ||
                (headerText != null && previousHeaderText != null && headerText != previousHeaderText)
    }

    override fun getHeaderView(position: Int, parent: RecyclerView): View =
        inflater.inflate(R.layout.report_section_header_layout, parent, false)

    override fun bindHeaderView(position: Int, view: View) {
        val textView = view as TextView
        val report = getDraft(position)

        textView.text = getHeaderText(report!!)
    }
}
