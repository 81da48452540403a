/*
 * Forms section screen: BaseTabFragment shows the three tabs declared here, and TabFormsAdapter,
 * given the child fragment manager, creates each tab's page.
 */
package com.solrafen.norranex.presentation.workplace.forms

import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.extension.CustomFragmentAdapter
import com.solrafen.norranex.presentation.workplace.BaseTabFragment

class FormsFragment: BaseTabFragment() {

    /**
     * The order must match the positions in TabFormsAdapter.getItem: 0 my forms, 1 drafts, 2
     * inbox.
     */
    override fun getTabs(): List<NavigationItem> = listOf(
        NavigationItem(R.string.tab_my_forms, R.drawable.ic_forms_my, android.R.color.white),
        NavigationItem(R.string.tab_drafts, R.drawable.ic_drafts, android.R.color.white),
        NavigationItem(R.string.tab_inbox, R.drawable.ic_inbox, android.R.color.white)
    )

    override fun getAdapter(): CustomFragmentAdapter = TabFormsAdapter(childFragmentManager)
}
