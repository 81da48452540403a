/*
 * Shows a paged list of templates in a RecyclerView, with an optional leading row for adding a
 * form. That row appears only while the state passed to setNetworkState equals
 * NetworkState.LOADED, and every position-based method shifts by one to allow for it. Items come
 * from the PagedListAdapter's current list, compared with Utils.DIFF_CALLBACK_TEMPLATE, and clicks
 * go to the OnItemListener given at construction.
 */
package com.solrafen.norranex.presentation.templates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.norranex.forms.R
import com.solrafen.norranex.datalayer.NetworkState
import com.solrafen.norranex.datalayer.local.entities.Template
import com.solrafen.norranex.imageloader.GlideRequests
import com.solrafen.norranex.presentation.util.Utils
import com.solrafen.norranex.presentation.workplace.forms.my.FormHeaderViewHolder

class TemplateAdapter(
        private val inflater: LayoutInflater,
        private val glide: GlideRequests,
        private val listener: OnItemListener
) : PagedListAdapter<Template, RecyclerView.ViewHolder>(Utils.DIFF_CALLBACK_TEMPLATE) {

    /**
     * Last state passed to setNetworkState; it stays null until the first call, so no add row is
     * shown before then.
     */
    private var networkState: NetworkState? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == EMPTY_VIEW_TYPE) {
            FormHeaderViewHolder(inflater.inflate(R.layout.form_item_add_layout, parent, false))
        } else {
            TemplateViewHolder(inflater.inflate(R.layout.template_item_layout, parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is FormHeaderViewHolder -> viewHolder.view.setOnClickListener { listener.onAddFormClicked() }
            is TemplateViewHolder -> {
                // Converts the adapter position to a list index: with the add row present,
                // position 3 reads item 2. The listeners still receive the adapter position, not
                // the index.
                val itemPosition = position - if (hasExtraRow()) 1 else 0
                val form = getItem(itemPosition)
                // getItem returns null for a placeholder that is not loaded yet, and this call
                // then sets no text or listeners.
                if (form != null) {
                    with(viewHolder) {
                        itemView.setOnClickListener { listener.onItemClicked(form, position) }
                        menuView.setOnClickListener { listener.onMenuItemClicked(form, position, it) }
                        textView.text = form.title
                        // Shows the placeholder colour while loading and the error colour on
                        // failure; waitForLayout waits for the view's laid-out size, and
                        // clearOnDetach clears the request when the view is detached.
                        glide
                                .load(form.icon)
                                .centerCrop()
                                .placeholder(R.color.placeholder_color)
                                .error(R.color.error_color)
                                .into(iconView)
                                .waitForLayout()
                                .clearOnDetach()
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // the first row is the create-form header when it is shown
        return if (hasExtraRow() && position == 0) {
            EMPTY_VIEW_TYPE
        } else {
            TEMPLATE_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        // Adds one for the add row, so an empty list in the LOADED state still shows one row.
        return super.getItemCount() + if (hasExtraRow()) 1 else 0
    }


    /**
     * Compares the add row's visibility before and after the change and notifies only row 0: null
     * to LOADED inserts it, and LOADED to any other state removes it.
     */
    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = this.networkState
        val previousExtraRow = hasExtraRow()
        this.networkState = newNetworkState
        val newExtraRow = hasExtraRow()
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow) {
                notifyItemRemoved(0)
            } else {
                notifyItemInserted(0)
            }
        } else if (newExtraRow && previousState != newNetworkState) {
            notifyItemChanged(0)
        }
    }

    private fun hasExtraRow(): Boolean {
        return networkState != null && networkState == NetworkState.LOADED
    }

    companion object {
        private const val TEMPLATE_VIEW_TYPE = 1
        private const val EMPTY_VIEW_TYPE = 0
    }

    interface OnItemListener {
        fun onItemClicked(template: Template, position: Int)
        fun onMenuItemClicked(template: Template, position: Int, view: View)
        fun onAddFormClicked()
    }
}
