/*
 * Shows paged Form items as single clickable name rows, diffing submitted pages with
 * Utils.DIFF_CALLBACK_FORM. Each bound row reports its form and position to the OnItemListener
 * given at construction.
 */
package com.solrafen.norranex.presentation.users

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.presentation.util.Utils

class FormNameAdapter(private val inflater: LayoutInflater, private val listener: OnItemListener) : PagedListAdapter<Form, FormNameAdapter.FormNameViewHolder>(Utils.DIFF_CALLBACK_FORM) {

    override fun onBindViewHolder(holder: FormNameViewHolder, position: Int) {
        val form = getItem(position)
        // getItem returns null for items not loaded yet, and such a row is not rebound here.
        if (form != null) {
            holder.name.text = form.name
            // The position is captured at bind time, not read when the click happens.
            holder.name.setOnClickListener { listener.onItemClicked(form, position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormNameViewHolder {
        val view = inflater.inflate(R.layout.form_name_list_item, parent, false)
        return FormNameViewHolder(view)
    }

    interface OnItemListener {
        fun onItemClicked(form: Form, position: Int)
    }

    class FormNameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder and then reused on every bind.
         */
        val name: TextView = itemView.findViewById(R.id.form_name)
    }
}
