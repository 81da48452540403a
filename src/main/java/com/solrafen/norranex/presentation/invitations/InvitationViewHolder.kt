/*
 * Looks up one invitation row's views once, when the holder is created, so each bind can set the
 * email, name, date and menu listener without searching the layout again.
 */
package com.solrafen.norranex.presentation.invitations

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.norranex.forms.R

class InvitationViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
   val email: TextView = view.findViewById(R.id.invitation_item_email)
   val username: TextView = view.findViewById(R.id.invitation_item_username)
   val date: TextView = view.findViewById(R.id.invitation_item_date)
   val menu: AppCompatImageView = view.findViewById(R.id.item_menu)
}
