/*
 * Stacks a label above a wrapped view in a vertical column and sizes the view with the width and
 * height its BaseViewContainer carries. setLabel replaces the label text.
 */
package com.solrafen.norranex.groupcontrol.container

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.theme.GcTheme

open class VerticalContainer(
    context: Context,
    theme: GcTheme,
    private val viewContainer: BaseViewContainer
) : LinearLayout(context), GViewContainer {

    val wrappedView: View
        get() = viewContainer.view

    /**
     * Bottom padding from resources separates the label from the view below it, and the label text
     * can wrap over several lines.
     */
    val labelView = TextView(context).apply {
        setPadding(
            0, 0, 0,
            context.resources.getDimensionPixelSize(R.dimen.group_control_label_padding_bottom)
        )
        setSingleLine(false)
        setTextColor(theme.labelTextColor)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.labelFontSizePx)
    }

    init {
        orientation = VERTICAL

        addView(
            labelView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        )
        // Unlike the horizontal container, the wrapped view keeps its own width here, which fills
        // the column by default.
        addView(
            viewContainer.view,
            LayoutParams(
                viewContainer.width,
                viewContainer.height
            )
        )
    }

    override fun setLabel(label: String?) {
        labelView.text = label
    }
}
