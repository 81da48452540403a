/*
 * Draws section headers for a report list. Subclasses give a header text for each position, and a
 * header appears at the first row and wherever the text changes from the row before.
 */
package com.solrafen.norranex.presentation.workplace.reports

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.extension.RecyclerHeadersDecoration

abstract class ReportHeaderCallback(private val inflater: LayoutInflater) :
    RecyclerHeadersDecoration.HeaderCallback {

    abstract fun getHeaderText(position: Int): String?

    override fun getHeaderView(position: Int, parent: RecyclerView): View {
        // bindHeaderView casts this view to TextView, so the layout's root must be a TextView.
        return inflater.inflate(R.layout.report_section_header_layout, parent, false)
    }

    override fun bindHeaderView(position: Int, view: View) {
        (view as TextView).text = getHeaderText(position)
    }

    override fun hasHeader(position: Int): Boolean {
        if (position == 0) {
            return true
        }

        val currentName = getHeaderText(position)
        val previousName = getHeaderText(position - 1)
        // No header is drawn when both texts are null or both are equal; for texts "A", "A", "B",
        // null, null, headers appear at 0, 2 and 3 only, and position 0 always gets one even when
        // its text is null.
        return !(currentName == null && previousName == null
                || currentName != null && previousName != null && currentName == previousName)
    }
}
