/*
 * Builds a one-row selector: a single-line text area showing the current choices or a hint,
 * followed by a fixed-width drop-down arrow, all styled from the theme. Callers push text in
 * through setHint and setText, and the view keeps no selection of its own.
 */
package com.solrafen.norranex.groupcontrol.simpleview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.theme.GcTheme

@SuppressLint("ViewConstructor")
internal class MultiChoiceView(context: Context, theme: GcTheme) : StateListLayout(context) {
    /**
     * Vertical containers keep the text at the default left position; otherwise it is pushed to
     * the right edge. Long text stays on one line and is cut with an ellipsis at the end.
     */
    private val choices = TextView(context).apply {
        gravity = if (theme.isVerticalContainer) Gravity.CENTER_VERTICAL else (Gravity.RIGHT or Gravity.CENTER_VERTICAL)
        setTextColor(theme.primaryTextColor)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.labelFontSizePx)
        isSingleLine = true
        setPadding(resources.getDimensionPixelSize(R.dimen.group_control_content_padding), 0, resources.getDimensionPixelSize(R.dimen.group_control_content_padding), 0)
        ellipsize = TextUtils.TruncateAt.END
    }

    init {
        orientation = HORIZONTAL

        // Width MATCH_PARENT with weight 1 lets the text take whatever the arrow leaves. In a
        // 400px row with a 48px arrow, the text gets 352px.
        addView(choices, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.group_control_content_height), 1.0f))

        addView(ImageView(context).apply {
            setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            imageTintList = ColorStateList.valueOf(theme.iconTintColor)
        }, LinearLayout.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.group_control_action_button_width), ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The TextView shows the hint only while its text is empty.
     */
    fun setHint(hint: String) {
        choices.hint = hint
    }

    fun setText(text: String) {
        choices.text = text
    }
}
