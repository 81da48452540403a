package com.solrafen.norranex.presentation.util.extension.tablayout

import android.view.View
import android.view.ViewGroup

/**
 * Measures for placing tabs in the strip. A missing view (a tab past the end) measures 0; start
 * and end follow the view's layout direction.
 */
object Utils {

    fun isLayoutRtl(view: View): Boolean = view.layoutDirection == View.LAYOUT_DIRECTION_RTL

    fun getWidth(view: View?): Int = view?.width ?: 0

    /**
     * The edge the view starts from in its parent: its right edge in right-to-left layouts.
     */
    fun getStart(view: View?): Int {
        if (view == null) return 0
        return if (isLayoutRtl(view)) view.right else view.left
    }

    fun getMarginStart(view: View?): Int = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0

    fun getMarginEnd(view: View?): Int = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0

    fun getWidthWithMargin(view: View?): Int = getWidth(view) + getMarginStart(view) + getMarginEnd(view)

    fun getPaddingStart(view: View?): Int = view?.paddingStart ?: 0

    fun getPaddingHorizontally(view: View?): Int = if (view == null) 0 else view.paddingLeft + view.paddingRight
}
