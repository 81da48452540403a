/*
 * Maps tab position 0 to a new FormsFragment and position 1 to a new ReportsFragment, creating a
 * fresh instance on each getItem call; any other position throws RuntimeException.
 */
package com.solrafen.norranex.presentation.workplace

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.solrafen.norranex.presentation.util.extension.CustomFragmentAdapter
import com.solrafen.norranex.presentation.workplace.forms.FormsFragment
import com.solrafen.norranex.presentation.workplace.reports.ReportsFragment

class WorkplacePagerAdapter(fm: FragmentManager) : CustomFragmentAdapter(fm) {
    override fun getItem(position: Int): Fragment = when(position) {
        0 -> FormsFragment()
        1 -> ReportsFragment()
        else -> throw RuntimeException("Position is wrong")
    }
}
