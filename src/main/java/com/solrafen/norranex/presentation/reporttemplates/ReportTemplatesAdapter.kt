/*
 * Binds report templates to grid cells, each with a preview image and a radio button, and keeps
 * single-choice state through one checked position. Image taps and radio taps go to the listener
 * as two separate events, so a template can be opened without being selected. Selection changes
 * redraw only the previously checked row.
 */
package com.solrafen.norranex.presentation.reporttemplates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.ReportTemplate
import com.solrafen.norranex.imageloader.GlideApp
import com.solrafen.norranex.presentation.util.extension.SquareImageView
import kotlinx.android.synthetic.main.item_recycler_list.view.*

class ReportTemplatesAdapter(
    private val listener: ReportTemplateListener
) : RecyclerView.Adapter<ReportTemplatesAdapter.ReportTemplateViewHolder>() {
    // Starts empty, so the adapter reports zero items until this list holds templates.
    private var items: MutableList<ReportTemplate> = mutableListOf()

    // -1 means no row is checked; otherwise it is the adapter position whose radio button is shown
    // checked.
    private var lastCheckedPos = -1

    private fun reportSelected(reportTemplate: ReportTemplate, position: Int) {
        // Tapping the already checked row does nothing, so the listener is not told again.
        if (lastCheckedPos == position) return
        val checkedPos = lastCheckedPos
        lastCheckedPos = position
        // The tapped radio button already shows itself checked, so only the old row is redrawn to
        // clear it; for example, checked 2 and tapped 5 sets the position to 5 and rebinds row 2
        // unchecked.
        notifyItemChanged(checkedPos)
        listener.onItemSelected(reportTemplate)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ReportTemplateViewHolder, position: Int) {
        val reportTemplate: ReportTemplate = items[position]
        holder.imageView.setOnClickListener { listener.onItemClick(reportTemplate) }

        holder.checkedBtn.setOnClickListener { reportSelected(reportTemplate, position) }
        // Set on every bind, because recycled holders keep the checked state of the row they
        // showed before.
        holder.checkedBtn.isChecked = position == lastCheckedPos

        GlideApp.with(holder.imageView.context).load(reportTemplate.url)
            .centerCrop().into(holder.imageView).waitForLayout().clearOnDetach()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportTemplateViewHolder {
        return ReportTemplateViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_list, parent, false)
        )
    }

    class ReportTemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! throws at holder creation if the inflated layout lacks these views.
         */
        val imageView: SquareImageView = itemView.img_report!!
        val checkedBtn: RadioButton = itemView.checked_report!!
    }

    interface ReportTemplateListener {
        fun onItemClick(reportTemplate: ReportTemplate)
        fun onItemSelected(reportTemplate: ReportTemplate)
    }

}
