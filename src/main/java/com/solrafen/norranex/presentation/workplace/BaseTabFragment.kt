/*
 * Base for a screen that shows a row of tabs above one content area, with subclasses supplying the
 * pager adapter and the tab items. onViewCreated fetches the adapter, restores the saved tab
 * index, sets this fragment as the tab click listener and shows the starting tab. Each later click
 * goes through onTabClicked to changeTab, which passes the position to the adapter along with the
 * content FrameLayout. The selected index is written under one key on save and read back when the
 * fragment is recreated.
 */
package com.solrafen.norranex.presentation.workplace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.norranex.R.id
import com.norranex.forms.R
import com.solrafen.norranex.presentation.util.extension.CustomFragmentAdapter
import com.solrafen.norranex.presentation.util.extension.tablayout.NorranexTabLayout

abstract class BaseTabFragment : Fragment(), NorranexTabLayout.OnTabClickListener {

    companion object {
        private const val SUB_TAB_INDEX = "key_current_sub_tab_index"
    }

    /**
     * Assigned in onViewCreated; because it is lateinit, calling changeTab before that point
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tabAdapter: CustomFragmentAdapter

    abstract fun getAdapter(): CustomFragmentAdapter

    abstract fun getTabs(): List<*>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.home_tab_content_layout, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The safe call on view skips the write when there is no view, so the next restore falls
        // back to tab 0.
        view?.findViewById<NorranexTabLayout>(R.id.navigation_bar)?.let { outState.putInt(SUB_TAB_INDEX, it.selectedTabPosition) }
    }
    override fun onTabClicked(position: Int) {
        changeTab(position)
    }


    private fun changeTab(position: Int) {
        tabAdapter.instantiateItem(requireView().findViewById<FrameLayout>(R.id.navigation_content), position)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tabAdapter = getAdapter()
        // A missing bundle and a missing key both give 0, the first tab.
        val currentTab = savedInstanceState?.getInt(SUB_TAB_INDEX, 0) ?: 0
        val tabLayout = requireView().findViewById<NorranexTabLayout>(R.id.navigation_bar)
        tabLayout.setOnTabClickListener(this)
        val layoutInflater = LayoutInflater.from(tabLayout.context)
        tabLayout.setTabAdapter(NavigationBarAdapter(layoutInflater, getTabs()), currentTab)
        changeTab(currentTab)
    }

    class NavigationBarAdapter(
        private val inflater: LayoutInflater,
        private val items: List<*>
    ) : NorranexTabLayout.TabAdapter {

        override fun getCount(): Int = items.size

        override fun createTabView(container: ViewGroup, position: Int): View {
            val view = inflater.inflate(R.layout.navigation_bar_layout, container, false)
            // getTabs must hold only NavigationItem entries; any other element makes this cast
            // throw ClassCastException when its tab view is built.
            val item = items[position] as NavigationItem
            view.findViewById<TextView>(R.id.item_title).setText(item.titleRes)
            view.findViewById<ImageView>(R.id.item_icon).setImageResource(item.drawableRes)
            return view
        }
    }

    data class NavigationItem(
        @StringRes val titleRes: Int,
        @DrawableRes val drawableRes: Int,
        @ColorRes val colorRes: Int
    )

}
