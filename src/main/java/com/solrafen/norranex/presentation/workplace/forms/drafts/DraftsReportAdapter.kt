/*
 * Paged RecyclerView adapter for draft reports. Each row shows the name, a second line that
 * depends on the sort type, and the formatted timestamp, and it passes row and menu taps to
 * OnItemListener. DIFF_CALLBACK matches drafts by id so that only changed rows are redrawn.
 */
package com.solrafen.norranex.presentation.workplace.forms.drafts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.DraftReport
import com.solrafen.norranex.presentation.util.DateFormatter

class DraftsReportAdapter(
    private val inflater: LayoutInflater,
    private val listener: OnItemListener,
    private val formatter: DateFormatter,
    sort: DraftSortType
) : PagedListAdapter<DraftReport, DraftsReportItemHolder>(DIFF_CALLBACK)  {

    /**
     * getItemViewType reads this when a row is bound; setSortType only updates this field.
     */
    private var sortType: DraftSortType = sort

    interface OnItemListener {
        fun onItemClicked(report: DraftReport, position: Int)

        fun onMenuClicked(report: DraftReport, position: Int)
    }

    /**
     * Uses PagedListAdapter.getItem, which returns null for an unloaded position and also tells
     * the paged list which index is being read.
     */
    fun getDraft(position: Int): DraftReport? {
        return getItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftsReportItemHolder {
        val view = inflater.inflate(R.layout.report_item_layout, parent, false)
        return DraftsReportItemHolder(view)
    }

    override fun onBindViewHolder(holder: DraftsReportItemHolder, position: Int) {
        getItem(position)?.let { draft ->
            holder.nameView.text = draft.name

            // Type 0, used for form-name sort, shows the owner's name and email in brackets. Type
            // 1, used for date sort, shows the form name, then "from", then the owner's name.
            when (holder.itemViewType) {
                0 -> {
                    holder.userView.text =
                        "${draft.owner.userName} (${draft.owner.userEmail})"
                }
                1 -> {
                    holder.userView.text =
                        "${draft.formName} from ${draft.owner.userName}"
                }
            }
            // Cleared first because holders are recycled, so a draft without a timestamp does not
            // show the previous row's date.
            holder.dateView.text = ""
            draft.timestampUtc?.let {
                holder.dateView.text = formatter.toText(it)
            }
            // The listener gets the adapter position read at tap time, not the position at bind
            // time, which can be stale after inserts or removals.
            holder.itemView.setOnClickListener {
                // Clicks are ignored while the holder is detached or being removed.
                if (RecyclerView.NO_POSITION != holder.adapterPosition) {
                    listener.onItemClicked(draft, holder.adapterPosition)
                }
            }
            holder.menuView.setOnClickListener {
                if (RecyclerView.NO_POSITION != holder.adapterPosition) {
                    listener.onMenuClicked(draft, holder.adapterPosition)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(sortType) {
            DraftSortType.DATE -> 1
            DraftSortType.FORM_NAME -> 0
        }
    }

    fun setSortType(sortType: DraftSortType) {
        this.sortType = sortType
    }

    public companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<DraftReport>() {
            override fun areItemsTheSame(oldItem: DraftReport, newItem: DraftReport) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: DraftReport, newItem: DraftReport) =
                oldItem == newItem
        }
    }
}
