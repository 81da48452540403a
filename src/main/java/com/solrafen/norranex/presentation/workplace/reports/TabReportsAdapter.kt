/*
 * Maps a tab position to its reports fragment and passes the current user's id, as a string, to
 * each one.
 */
package com.solrafen.norranex.presentation.workplace.reports

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.solrafen.norranex.application.NorranexFormsUserCredentialsProvider
import com.solrafen.norranex.presentation.util.extension.CustomFragmentAdapter
import com.solrafen.norranex.presentation.workplace.reports.inbox.InboxReportsTabFragment
import com.solrafen.norranex.presentation.workplace.reports.my.MyReportsTabFragment

class TabReportsAdapter(fm: FragmentManager) : CustomFragmentAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // A new credentials provider is made and the user id is read again on every call.
        val userId = NorranexFormsUserCredentialsProvider().userInfo.id.toString()
        // Only positions 0 and 1 exist, matching the two tabs from getTabs; any other position
        // throws.
        return when (position) {
            0 -> MyReportsTabFragment.newInstance(userId)
            1 -> InboxReportsTabFragment.newInstance(userId)
            else -> throw RuntimeException("Position is wrong")
        }
    }
}
