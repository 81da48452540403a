/*
 * Binds paged auto-saved form entries to rows that show only the entry's name, and forwards a row
 * tap to the listener. The DiffUtil callback passed in decides which rows change when a new paged
 * list is submitted.
 */
package com.solrafen.norranex.presentation.autosaveformdata

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.AutoSaveFormData

class AutoSaveFormDataAdapter(
        private val inflater: LayoutInflater,
        private val listener: AutoSaveFormDataListener,
        diffCallback: DiffUtil.ItemCallback<AutoSaveFormData>
) : PagedListAdapter<AutoSaveFormData, AutoSaveFormDataViewHolder>(diffCallback) {


    interface AutoSaveFormDataListener {
        fun onItemClick(data: AutoSaveFormData)
    }

    /**
     * Exposes getItem so code outside the adapter, such as the swipe menu, can fetch the entry at
     * a position; this may be null for a paging placeholder.
     */
    fun getData(position: Int) = getItem(position)

    override fun onBindViewHolder(holder: AutoSaveFormDataViewHolder, position: Int) {
        // A null item is a placeholder that has not loaded yet, so the holder is left as it was
        // last bound.
        val data = getItem(position) ?: return

        with(holder) {
            // The click listener is replaced on every bind so that a tap reports the entry now
            // shown rather than one bound earlier to the recycled view.
            itemView.setOnClickListener {
                listener.onItemClick(data)
            }
            nameView.text = data.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoSaveFormDataViewHolder {
        val itemView = inflater.inflate(R.layout.autofill_item_layout, parent, false)
        return AutoSaveFormDataViewHolder(itemView)
    }
}
