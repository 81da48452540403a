/*
 * Workplace screen that sets up the toolbar and drawer toggle, shows a two-tab strip, and puts the
 * selected tab's page into a container through WorkplacePagerAdapter. onViewCreated builds the
 * adapter first, then configures the tab layout with this fragment as click listener and with the
 * restored index, and finally shows that tab. Clicks go through onTabClicked to changeTab. The
 * selected index is saved under TAB_INDEX and restored on recreation, with 0 as the default.
 */
package com.solrafen.norranex.presentation.workplace

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.norranex.R.id
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.setupActionBar
import com.solrafen.norranex.presentation.util.setupActionBarDrawerToggle
import com.solrafen.norranex.presentation.util.extension.tablayout.NorranexTabLayout

class WorkplaceFragment : Fragment(), NorranexTabLayout.OnTabClickListener {

    companion object {
        private const val TAB_INDEX = "key_tab_index"
    }

    private lateinit var adapter: WorkplacePagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_workplace, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val selectedTab = requireView().findViewById<NorranexTabLayout>(R.id.workplace_tab_layout).selectedTabPosition
        outState.putInt(TAB_INDEX, selectedTab)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Built from childFragmentManager, so the page fragments are children of this fragment; it
        // must be assigned before changeTab runs below.
        adapter = WorkplacePagerAdapter(childFragmentManager)
        // Unchecked cast: if the hosting activity is not an AppCompatActivity, this line throws
        // ClassCastException.
        val activity = activity as AppCompatActivity
        activity.setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = context?.getString(R.string.app_name_toolbar)
        }
        activity.setupActionBarDrawerToggle(R.id.toolbar, R.id.drawer_layout) {}
        val currentTab = savedInstanceState?.getInt(TAB_INDEX, 0) ?: 0
        requireView().findViewById<NorranexTabLayout>(R.id.workplace_tab_layout).let {
            it.setOnTabClickListener(this)
            it.setDividerDrawableResource(R.drawable.ic_tab_divider)
            it.setDividerWidth(it.resources.getDimension(R.dimen.tab_divider_size).toInt())
            val tabTitleColor = ColorStateList.valueOf(it.resources.getColor(R.color.brown_theme_color_9))
            val tabTitleSize = it.resources.getDimension(R.dimen.tab_text_size)
            // Passes false as the scrollable flag, and passes currentTab as the starting selection
            // so the strip matches the page that changeTab shows next.
            it.setTabAdapter(HomeTabAdapter(tabTitleColor, tabTitleSize, false, R.drawable.ic_tab_background), currentTab)
        }
        changeTab(currentTab)
    }

    override fun onTabClicked(position: Int) {
        changeTab(position)
    }

    fun changeTab(position: Int) {
        adapter.instantiateItem(requireView().findViewById<FrameLayout>(R.id.workplace_page_container), position)
    }

    class HomeTabAdapter(titleColor: ColorStateList, titleSize: Float, scrollable: Boolean, background: Int) : NorranexTabLayout.DefaultTabAdapter(titleColor, titleSize, scrollable, background) {
        /**
         * There are two titles, so indices 0 and 1 line up with the forms and reports pages of
         * WorkplacePagerAdapter.
         */
        private val titles = arrayOf(R.string.tab_forms, R.string.tab_reports)

        override fun getCount(): Int = titles.size

        override fun getTitle(position: Int): Int {
            return titles[position]
        }
    }
}
