/*
 * Binds one Form to a list row by showing its name and loading its icon with Glide. The menu view
 * is public so the adapter can attach a listener to it.
 */
package com.solrafen.norranex.presentation.workplace.forms.my

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.Form
import com.solrafen.norranex.imageloader.GlideRequests

class FormViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    private val textView = view.findViewById<TextView>(R.id.item_text)
    private val iconView = view.findViewById<ImageView>(R.id.item_icon)
    /**
     * Public so FormsAdapter can attach the menu click listener to it.
     */
    val menuView = view.findViewById<ImageView>(R.id.item_menu)

    fun bindTo(glide: GlideRequests, form: Form) {
        textView.text = form.name
        // The image view shows a placeholder colour while loading and an error colour on failure.
        // waitForLayout defers sizing until the view is laid out, and clearOnDetach cancels the
        // request when the row detaches.
        glide.load(form.icon)
            .centerCrop()
            .placeholder(R.color.placeholder_color)
            .error(R.color.error_color)
            .into(iconView)
            .waitForLayout()
            .clearOnDetach()
    }
}
