/*
 * Holds the menu icon, title text and icon image of one template row, looked up once per inflated
 * view so that binding can reuse them without further lookups.
 */
package com.solrafen.norranex.presentation.templates

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R

class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val menuView: ImageView = view.findViewById(R.id.template_item_menu)
    val textView: TextView = view.findViewById(R.id.template_item_text)
    val iconView: ImageView = view.findViewById(R.id.template_item_icon)
}
