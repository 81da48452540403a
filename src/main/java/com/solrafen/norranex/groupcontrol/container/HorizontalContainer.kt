/*
 * Lays out a label and a wrapped view side by side in one horizontal row, both centred vertically,
 * with an optional arrow icon at the end. setLabel sets the label text. The arrow exists only
 * after setArrow runs, so setOnArrowClickListener must be called after setArrow, or it does
 * nothing.
 */
package com.solrafen.norranex.groupcontrol.container

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.theme.GcTheme

open class HorizontalContainer(
    context: Context,
    theme: GcTheme,
    private val viewContainer: BaseViewContainer
) : LinearLayout(context), GViewContainer {

    private var arrow: ImageView? = null
    val wrappedView: View
        get() = viewContainer.view

    val labelView: TextView = TextView(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        setSingleLine(false)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.labelFontSizePx)
        setTextColor(theme.labelTextColor)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // Both children get zero width and share the row by weight, 45% for the label and 55% for
        // the wrapped view, so the view's own width setting is ignored.
        addView(
            labelView,
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.45f)
        )
        addView(
            viewContainer.view,
            LayoutParams(
                0,
                viewContainer.height,
                0.55f
            )
        )
    }

    /**
     * Each call adds another arrow at the end of the row, and the field keeps only the newest one.
     */
    fun setArrow() {
        val iconSize =
            context.resources.getDimension(R.dimen.group_control_icon_size).toInt()
        arrow = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_arrow_next_black)
        }.also {
            addView(
                it,
                LayoutParams(iconSize, iconSize)
            )
        }
    }

    override fun setLabel(label: String?) {
        labelView.text = label
    }

    fun setOnArrowClickListener(listener: OnClickListener) {
        arrow?.setOnClickListener(listener)
    }
}
