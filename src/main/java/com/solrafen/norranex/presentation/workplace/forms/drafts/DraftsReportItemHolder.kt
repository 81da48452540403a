/*
 * Holds the views of one draft row. They are looked up once when the holder is created, so binding
 * in DraftsReportAdapter does not search the layout again.
 */
package com.solrafen.norranex.presentation.workplace.forms.drafts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R

class DraftsReportItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.item_name)
    val menuView: ImageView = view.findViewById(R.id.item_menu)
    val userView: TextView = view.findViewById(R.id.item_user)
    val dateView: TextView = view.findViewById(R.id.item_date)
    private val iconView: ImageView = view.findViewById(R.id.item_icon)
}
