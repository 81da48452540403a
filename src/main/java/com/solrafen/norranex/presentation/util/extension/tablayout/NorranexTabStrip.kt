/*
 * Lays out tabs and dividers in one left-to-right row, giving every tab the same width and every
 * DividerView the width in dividerWidth. The enclosing tab layout sets viewportWidth during its
 * own measure before this view is measured. onMeasure uses that value to choose between sharing
 * the viewport, capping tabs at a fraction of it, or keeping the widest tab. onLayout then places
 * children at their measured widths and skips GONE ones.
 */
package com.solrafen.norranex.presentation.util.extension.tablayout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting

class NorranexTabStrip @JvmOverloads constructor(context: Context) : ViewGroup(context) {

    @get:VisibleForTesting
    var minTabWidth: Int = 0
        private set
    /**
     * The width given to every DividerView. It counts in the width budget only when a divider is
     * present.
     */
    var dividerWidth: Int = 0
    /**
     * The visible width of the scroll view; it stays 0 until that view is measured with a bounded
     * spec.
     */
    var viewportWidth: Int = 0

    init {
        setWillNotDraw(false)
    }

    private fun setChildFrame(child: View, left: Int, top: Int, width: Int, height: Int) {
        child.layout(left, top, left + width, top + height)
    }

    /**
     * Children must carry margin params because measureChildWithMargins reads them.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return p is MarginLayoutParams
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        // Keeps existing margin params as they are and wraps any other params, copying only their
        // width and height.
        var result = lp as? ViewGroup.MarginLayoutParams
        if (result == null) {
            result = MarginLayoutParams(lp)
        }
        return result
    }

    /**
     * Places children edge to edge from x = 0, each at its measured width and the full strip
     * height; margins are not applied here.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val height = b - t

        val childCount = childCount
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child == null || child.visibility == View.GONE) {
                continue
            }

            val width = child.measuredWidth
            setChildFrame(child, left, 0, width, height)
            left += width
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val count = childCount
        if (count == 0) return

        var tabNumber = 0
        var tabsWidth = 0
        var containDivider = false
        var dividerWidth = 0
        for (i in 0 until count) {
            val child = getChildAt(i)

            // The first pass measures each child at its natural size to find the widest tab.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)

            val childWidth = child.measuredWidth
            if (child is DividerView) {
                containDivider = true
                continue
            }
            tabsWidth = Math.max(tabsWidth, childWidth)
            tabNumber++
        }
        // If no tab has any width, the sizes from the first pass stand.
        if (tabsWidth <= 0) return

        if (containDivider) dividerWidth = this.dividerWidth

        // This is the width if every tab matched the widest one; for example, 3 tabs of 120 with 2
        // dividers of 2 give 364.
        val requiredWidth = tabsWidth * tabNumber + (count - tabNumber) * dividerWidth

        var viewportWidth = this.viewportWidth
        val tabMaxWidth: Int
        if (tabNumber == 2 && viewportWidth > 0) {
            //half of the viewport minus the divider for each of 2 tabs
            tabMaxWidth = (viewportWidth - dividerWidth) / 2
        } else {
            //5/11 of the viewport minus two divider widths if more than 2 tabs,
            //otherwise minus one divider width
            var tabWidth = viewportWidth
            tabWidth = if (tabNumber > 2 && viewportWidth > 0) tabWidth - 2 * dividerWidth else tabWidth - dividerWidth

            // For example, with a viewport of 1080, 3 tabs and dividers of 2: 5 * 1076 / 11 = 489.
            tabMaxWidth = 5 * tabWidth / 11
        }

        val tabWidth: Int
        // Two tabs always split the viewport. Otherwise tabs share the viewport evenly when they
        // fit, for example (1080 - 2 * 2) / 3 = 358, and use minTabWidth when they do not.
        if (tabNumber == 2 && viewportWidth > 0) {
            tabWidth = (viewportWidth - dividerWidth) / 2
        } else {
            if (requiredWidth <= viewportWidth) {
                tabWidth = (viewportWidth - dividerWidth * (count - tabNumber)) / tabNumber
            } else {
                tabWidth = minTabWidth
            }
        }
        // The widest tab grows to the shared width when that is larger. Otherwise it is capped at
        // tabMaxWidth, provided that cap is positive.
        if (tabWidth > 0 && tabsWidth <= tabWidth) {
            tabsWidth = tabWidth
        } else if (1 <= tabMaxWidth && tabMaxWidth <= tabsWidth) {
            tabsWidth = tabMaxWidth
        }

        var width = 0
        for (i in 0 until count) {
            val child = getChildAt(i)
            val lp = child.layoutParams

            val childWidth = if (child is DividerView) this.dividerWidth else tabsWidth

            // The second pass forces each child to its final width. Because lp.width is
            // overwritten, the next first pass measures children at this width, not at their
            // content width.
            lp.width = childWidth
            child.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    heightMeasureSpec)
            width += childWidth
        }

        // The height comes straight from the spec size, whatever the children's heights are.
        setMeasuredDimension(width,
                MeasureSpec.getSize(heightMeasureSpec))
    }
}
