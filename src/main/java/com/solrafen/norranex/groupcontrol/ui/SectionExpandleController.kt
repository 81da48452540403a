/*
 * Wraps a collapsible section view, styled from GcTheme, around a vertical LinearLayout that holds
 * the views of child controllers. The host places the section with getView(), fills it through
 * addView, and opens or queries it through expand and isExpanded. Those two calls pass straight to
 * SectionExpandableLayout. Header background, caption colour and icon tint are read from the theme
 * once, when the object is built.
 */
package com.solrafen.norranex.groupcontrol.ui

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.controllers.ImageController
import com.solrafen.norranex.groupcontrol.controllers.SectionBreakController
import com.solrafen.norranex.groupcontrol.theme.GcTheme

class SectionExpandleController(context: Context, private val id: String, private val theme: GcTheme) :
    SectionController {

    private val expandableLayout: SectionExpandableLayout = SectionExpandableLayout(context).apply {
        setHeaderDrawableRes(theme.headerBgResId)
        setSectionTextColor(theme.primaryTextColor)
        // The icon tint reuses the primary text colour, so the header icon matches the caption
        // colour.
        setIconTintList(ColorStateList.valueOf(theme.primaryTextColor))
    }

    override fun getView(): View = expandableLayout

    override fun getControlId(): String = id

    override fun isExpanded(): Boolean = expandableLayout.isExpanded()

    /**
     * This must stay above the init block. Kotlin runs property initializers and init blocks in
     * source order, so an init placed earlier would add a layout that does not exist yet.
     */
    private val mainLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        dividerDrawable = resources.getDrawable(R.drawable.vertical_divider_form)
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        isFocusableInTouchMode = true
        // The container takes focus before its children, so after requestFocus no child input
        // starts out focused.
        descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        requestFocus()
    }

    init {
        expandableLayout.addToContent(mainLayout)
    }

    fun setCaption(caption: String?) {
        expandableLayout.setCaption(caption)
    }

    /**
     * Controllers whose view is null are skipped. Section breaks get a fixed height from
     * group_control_section_break instead of wrap_content. Every view except an image gets the
     * same padding on all four sides, and that includes section breaks.
     */
    override fun addView(viewController: ViewController) {
        val controllerView = viewController.view
        if (controllerView != null) {
            var params =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            if (viewController is SectionBreakController) {
                val sectionSpacing = mainLayout.context.resources.getDimensionPixelSize(R.dimen.group_control_section_break)
                params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sectionSpacing)
            }
            if (viewController !is ImageController) {
                val padding = mainLayout.context.resources.getDimensionPixelSize(R.dimen.group_control_padding)
                controllerView.setPadding(padding, padding, padding, padding)
            }
            mainLayout.addView(controllerView, params)
        }
    }

    override fun expand() {
        expandableLayout.expand()
    }
}
