/*
 * Feeds paged InboxForm items into rows inflated from one layout, while PagedListAdapter diffs
 * each submitted list with the shared inbox-form callback. Taps on a row and on its menu icon go
 * to the OnItemListener supplied by the host, together with the item and the position it was bound
 * at.
 */
package com.solrafen.norranex.presentation.workplace.forms.inbox

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.imageloader.GlideRequests
import com.solrafen.norranex.presentation.util.Utils

class InboxFormsAdapter(private val inflater: LayoutInflater,
                        private val glide: GlideRequests,
                        private val listener: OnItemListener) : PagedListAdapter<InboxForm, InboxFormViewHolder>(Utils.DIFF_CALLBACK_INBOX_FORM) {

    /**
     * Implemented by the host screen: a row tap and a menu tap are reported separately so each can
     * start a different action.
     */
    interface OnItemListener {
        fun onItemClicked(form: InboxForm, position: Int)
        fun onMenuClicked(form: InboxForm, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxFormViewHolder {
        val view = inflater.inflate(R.layout.form_item_layout, parent, false)
        return InboxFormViewHolder(view)
    }

    override fun onBindViewHolder(holder: InboxFormViewHolder, position: Int) {
        // getItem returns null for placeholders the paged list has not loaded yet, so such rows
        // are skipped.
        getItem(position)?.let { dataItem ->
            holder.bindTo(glide, dataItem)
            holder.itemView.setOnClickListener {
                // Clicks that arrive after the holder has lost its adapter position, for example
                // while the row is being removed, are ignored.
                if (RecyclerView.NO_POSITION != holder.adapterPosition) {
                    listener.onItemClicked(dataItem, position)
                }
            }
            holder.menuView.setOnClickListener {
                if (RecyclerView.NO_POSITION != holder.adapterPosition) {
                    listener.onMenuClicked(dataItem, position)
                }
            }
        }
    }
}
