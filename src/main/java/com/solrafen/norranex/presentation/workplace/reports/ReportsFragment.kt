/*
 * Sets up the reports screen as two tabs, "my reports" and inbox, both with white tint, and
 * supplies TabReportsAdapter to build their fragments. The order of the tab list must match the
 * adapter's positions: 0 is my reports and 1 is inbox.
 */
package com.solrafen.norranex.presentation.workplace.reports

import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.extension.CustomFragmentAdapter
import com.solrafen.norranex.presentation.workplace.BaseTabFragment

class ReportsFragment : BaseTabFragment() {

    override fun getTabs(): List<NavigationItem> {
        return listOf(
            NavigationItem(
                R.string.tab_my_reports,
                R.drawable.ic_reports_my,
                android.R.color.white
            ),
            NavigationItem(
                R.string.tab_inbox,
                R.drawable.ic_inbox,
                android.R.color.white
            )
        )
    }

    /**
     * childFragmentManager makes the tab fragments children of this fragment.
     */
    override fun getAdapter(): CustomFragmentAdapter {
        return TabReportsAdapter(childFragmentManager)
    }
}
