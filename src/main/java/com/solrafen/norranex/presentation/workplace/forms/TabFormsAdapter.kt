/*
 * Maps a tab position to a new page fragment for the forms pager.
 */
package com.solrafen.norranex.presentation.workplace.forms

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solrafen.norranex.presentation.util.extension.CustomFragmentAdapter
import com.solrafen.norranex.presentation.workplace.forms.drafts.DraftsReportTabFragment
import com.solrafen.norranex.presentation.workplace.forms.inbox.InboxFormsTabFragment
import com.solrafen.norranex.presentation.workplace.forms.my.MyFormsTabFragment

class TabFormsAdapter(fm: FragmentManager) : CustomFragmentAdapter(fm) {

    /**
     * Creates a new fragment on each call. Positions 0 to 2 follow FormsFragment's tab list and
     * any other index throws, so the two must change together.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = when(position) {
            0 -> MyFormsTabFragment()
            1 -> DraftsReportTabFragment()
            2 -> InboxFormsTabFragment()
            else -> throw RuntimeException("Position is wrong")
        }

        return fragment
    }
}
