/*
 * Binds one inbox form row: it shows the form's name and its Glide-loaded icon, and leaves the
 * menu icon public so the adapter can attach its own click listener.
 */
package com.solrafen.norranex.presentation.workplace.forms.inbox

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.InboxForm
import com.solrafen.norranex.imageloader.GlideRequests

class InboxFormViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    private val textView: TextView = view.findViewById(R.id.item_text)
    private val iconView: ImageView = view.findViewById(R.id.item_icon)
    val menuView: ImageView = view.findViewById(R.id.item_menu)

    fun bindTo(glide: GlideRequests, form: InboxForm) {
        textView.text = form.name
        // waitForLayout delays the load until the icon view is measured, and clearOnDetach clears
        // the request once the row leaves the window.
        glide.load(form.icon).centerCrop().placeholder(R.color.placeholder_color).error(R.color.error_color)
            .into(iconView).waitForLayout().clearOnDetach()
    }
}
