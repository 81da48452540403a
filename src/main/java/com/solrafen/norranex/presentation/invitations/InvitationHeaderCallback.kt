/*
 * Decides where section headers go in an invitation list and what they say, grouping rows by a key
 * taken from the current sort type. Subclasses supply the item lookup and the sort type. hasHeader
 * compares each row's key with the key of the row above it. getHeaderView inflates the section
 * header layout, and bindHeaderView writes the row's key into it.
 */
package com.solrafen.norranex.presentation.invitations

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.Invitation
import com.solrafen.norranex.presentation.util.DateFormatter
import com.solrafen.norranex.presentation.util.extension.RecyclerHeadersDecoration

abstract class InvitationHeaderCallback(private val inflater: LayoutInflater, private val formatter: DateFormatter) : RecyclerHeadersDecoration.HeaderCallback {
   abstract fun getInvitation(position: Int): Invitation?

   abstract val sortType: InvitationsViewModel.SortType

   /**
    * The key is the uppercased first letter of the email, the uppercased first letter of the name
    * (null when the name is empty), the app name, or the formatted date.
    */
   private fun getHeaderText(invitation: Invitation): String? {
      return when (sortType) {
         InvitationsViewModel.SortType.EMAIL -> Character.toUpperCase(invitation.toUserEmail.first()).toString()
         InvitationsViewModel.SortType.NAME -> if (invitation.toUserName.isNotEmpty()) Character.toUpperCase(invitation.toUserName.first()).toString() else null
         InvitationsViewModel.SortType.FORM -> invitation.appName
         InvitationsViewModel.SortType.DATE -> formatter.toText(invitation.date)
      }
   }

   override fun hasHeader(position: Int): Boolean {
      if (position == 0) {
         return true
      }
      val invitation = getInvitation(position)
      val prevInvitation = getInvitation(position - 1)
      val headerText = if (invitation != null) getHeaderText(invitation) else null
      val prevHeaderText = if (prevInvitation != null) getHeaderText(prevInvitation) else null
      // A header is needed when exactly one of the two keys is null, or when both are non-null and
      // differ; for example, names "anna" then "Alex" both give "A", so no header, while an empty
      // name after "Bob" starts a new section.
      return !(headerText == null && prevHeaderText == null || headerText != null && prevHeaderText != null && headerText == prevHeaderText)
   }

   override fun bindHeaderView(position: Int, header: View) {
      val invitation = getInvitation(position)
      invitation?.let {
         (header as TextView).text = getHeaderText(invitation)
      }
   }

   override fun getHeaderView(position: Int, parent: RecyclerView): View {
      return inflater.inflate(R.layout.report_section_header_layout, parent, false)
   }
}
