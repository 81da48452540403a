/*
 * Shows a paged list of invitations in a RecyclerView, using the diff callback from Utils to
 * compare pages. Each bound row shows the recipient's email, name and formatted date. Its menu
 * icon passes the invitation and its position to the listener. getInvitation exposes items by
 * position to other callers.
 */
package com.solrafen.norranex.presentation.invitations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.Invitation
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.Utils

class InvitationAdapter(private val inflater: LayoutInflater, private val listener: OnItemListener, private val formatter: DateFormatter)
   : PagedListAdapter<Invitation, InvitationViewHolder>(Utils.DIFF_CALLBACK_INVITATION) {

   interface OnItemListener {
      fun onMenuClicked(invitation: Invitation, position: Int)
   }

   override fun onBindViewHolder(holder: InvitationViewHolder, position: Int) {
      // getItem returns null for a placeholder that has not loaded yet, so such a row is left
      // unbound.
      getItem(position)?.let { item ->
         holder.run {
            email.text = item.toUserEmail
            username.text = item.toUserName
            date.text = formatter.toText(item.date)
            menu.setOnClickListener {
               listener.onMenuClicked(item, position)
            }
         }
      }
   }

   /**
    * attachToRoot is false because the RecyclerView adds the row view itself.
    */
   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvitationViewHolder =
      InvitationViewHolder(inflater.inflate(R.layout.invitation_item_layout, parent, false))

   fun getInvitation(position: Int): Invitation? = getItem(position)

}
