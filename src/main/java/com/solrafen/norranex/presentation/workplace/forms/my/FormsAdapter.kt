/*
 * Shows paged forms in a RecyclerView. While the network state is LOADED, an extra "add form"
 * header occupies position 0. setNetworkState inserts or removes that header, and getItemCount,
 * getItemViewType and onBindViewHolder shift positions by one while it is present. Clicks go to
 * the OnItemListener.
 */
package com.solrafen.norranex.presentation.workplace.forms.my

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.norranex.forms.R
import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.imageloader.GlideRequests
import com.solrafen.norranex.presentation.util.Utils

class FormsAdapter(
    private val inflater: LayoutInflater,
    private val glide: GlideRequests,
    private val listener: OnItemListener
) :
    PagedListAdapter<Form, RecyclerView.ViewHolder>(Utils.DIFF_CALLBACK_FORM) {

    /**
     * Decides whether the header row exists. Change it through setNetworkState so the RecyclerView
     * is notified.
     */
    private var networkState: NetworkState? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 is the header and 1 is a form row; this must match getItemViewType.
        return if (viewType == 0) {
            FormHeaderViewHolder(inflater.inflate(R.layout.form_item_add_layout, parent, false))
        } else {
            FormViewHolder(inflater.inflate(R.layout.form_item_layout, parent, false))
        }
    }

    /**
     * The header shows only when the state equals LOADED, so null or any other state hides it.
     */
    private fun hasExtraRow() =
        networkState != null && networkState == NetworkState.LOADED

    override fun getItemCount(): Int {
        return super.getItemCount() + if (hasExtraRow()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (hasExtraRow() && position == 0) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FormViewHolder -> {
                // Removes the header offset. With the header present, adapter position 3 maps to
                // paged item 2.
                val pos = position - if (hasExtraRow()) 1 else 0
                getItem(pos)?.let { form ->
                    holder.bindTo(glide, form)
                    holder.itemView.setOnClickListener {
                        if (RecyclerView.NO_POSITION != holder.adapterPosition)
                            listener.onItemClicked(form, position)
                    }
                    holder.menuView.setOnClickListener {
                        if (RecyclerView.NO_POSITION != holder.adapterPosition)
                            listener.onMenuClicked(form, position)
                    }
                }
            }
            is FormHeaderViewHolder -> {
                holder.view.setOnClickListener {
                    listener.onAddFormClicked()
                }
            }
        }
    }

    /**
     * Compares header presence before and after the change. For example, going from null to LOADED
     * inserts row 0, and going from LOADED to another state removes it.
     */
    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = this.networkState
        val hadExtraRow = hasExtraRow()
        this.networkState = newNetworkState
        val hasExtraRow = hasExtraRow()
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                notifyItemRemoved(0)
            } else {
                notifyItemInserted(0)
            }
        } else if (hasExtraRow && previousState != newNetworkState) {
            notifyItemChanged(0)
        }
    }

    interface OnItemListener {

        fun onItemClicked(form: Form, position: Int)
        fun onMenuClicked(form: Form, position: Int)
        fun onAddFormClicked()
    }
}
