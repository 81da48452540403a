/*
 * Holds the views of one inbox report row so the adapter can fill them and enable or disable the
 * whole row in one call.
 */
package com.solrafen.norranex.presentation.workplace.reports.inbox

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norranex.R

class InboxReportListItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val menuView : ImageView = view.findViewById(R.id.item_menu)
    val nameView: TextView = view.findViewById(R.id.item_name)
    val userView: TextView = view.findViewById(R.id.item_user)
    val dateView: TextView = view.findViewById(R.id.item_date)
    private val iconView: ImageView = view.findViewById(R.id.item_icon)

    /**
     * Sets the same flag on the menu, name, user, date and icon views, so the row is drawn enabled
     * or disabled as a unit.
     */
    fun setEnabled(enabled: Boolean) {
        menuView.isEnabled = enabled
        nameView.isEnabled = enabled
        userView.isEnabled = enabled
        dateView.isEnabled = enabled
        iconView.isEnabled = enabled
    }
}
