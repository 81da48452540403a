/*
 * Shows paged report items in rows built from report_item_layout. Subclasses decide, for each
 * item, whether it is enabled, what name, date and description it shows, and whether its menu
 * button is visible. Taps on the row and on the menu go to OnItemReportListener, but only for
 * enabled items whose holder is still attached to an adapter position.
 */
package com.solrafen.norranex.presentation.workplace.reports

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.workplace.reports.inbox.InboxReportListItemHolder

abstract class BaseReportsAdapter<T : Any>(
    private val inflater: LayoutInflater, private val listener: OnItemReportListener<T>,
    diffCallback: DiffUtil.ItemCallback<T>
) :
    PagedListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {
    /**
     * Every view type gets the same layout and holder class, which is what makes the cast in
     * onBindViewHolder hold.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxReportListItemHolder {
        val view = inflater.inflate(R.layout.report_item_layout, parent, false)
        return InboxReportListItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder as InboxReportListItemHolder, position)
    }

    fun onBindViewHolder(holder: InboxReportListItemHolder, position: Int) {
        // getItem can return null for a position that is not loaded yet, and then the holder keeps
        // the text and listeners from its previous bind.
        val item = getReport(position)
        if (item != null) {
            val isEnabled = isItemEnabled(item)
            holder.setEnabled(isEnabled)
            holder.nameView.text = getItemName(item)
            holder.dateView.text = getItemDate(item)
            holder.userView.text = getItemDescription(item)
            // The item and position are captured at bind time, so the listener gets the position
            // the row had when it was bound, not where it is now; NO_POSITION drops taps on rows
            // being removed.
            holder.itemView.setOnClickListener {
                if (isEnabled && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClicked(item, position)
                }
            }

            holder.menuView.also {
                // A visible menu still ignores taps when the item is disabled, because its
                // listener checks the same isEnabled flag.
                val isShow = isMenuShow(item)
                it.setVisbility(isShow)

                it.setOnClickListener {
                    if (isEnabled && holder.adapterPosition != RecyclerView.NO_POSITION) {
                        listener.onMenuClicked(item, position)
                    }
                }
            }
        }
    }

    abstract fun isItemEnabled(item: T): Boolean
    abstract fun getItemName(item: T): String?
    abstract fun getItemDate(item: T): String?
    abstract fun getItemDescription(item: T): String?
    abstract fun isMenuShow(item: T): Boolean


    /**
     * Public access to the paged item, which is null while that position is not loaded.
     */
    fun getReport(position: Int): T? {
        return getItem(position)
    }

}
