/*
 * Backs a pager and its custom tab strip with one page and one tab per template category, in list
 * order. getItem builds a TemplateTabFragment from a category's id and title, and createTabView
 * labels the matching tab with that same title. Every method indexes templateCategories directly
 * by position.
 */
package com.solrafen.norranex.presentation.templates.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.norranex.forms.R
import com.solrafen.norranex.datalayer.local.entities.TemplateCategory
import com.solrafen.norranex.presentation.templates.TemplateTabFragment
import com.solrafen.norranex.presentation.util.extension.tablayout.NorranexTabLayout

class TemplatePagerAdapter(fm: FragmentManager, private val templateCategories: List<TemplateCategory>) :
    FragmentPagerAdapter(fm),
    NorranexTabLayout.TabAdapter {

    override fun getCount(): Int = templateCategories.size

    override fun getItem(position: Int): Fragment = TemplateTabFragment.newInstance(templateCategories[position].id, templateCategories[position].title)

    override fun createTabView(container: ViewGroup, position: Int): View {
        // The layout's root must be a TextView, or this cast throws.
        val textView = LayoutInflater.from(container.context).inflate(R.layout.template_navigation_tab_layout, container, false) as TextView
        textView.text = templateCategories[position].title
        return textView
    }

    /**
     * Lets callers map a selected tab back to its category.
     */
    fun getTemplateCategory(position: Int): TemplateCategory = templateCategories[position]
}
