/*
 * Styles a radio button for the group control. The platform check mark is replaced by a left
 * compound drawable, and the label's size and colour come from the theme.
 */
package com.solrafen.norranex.groupcontrol.simpleview

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.widget.RadioButton
import com.norranex.forms.R
import com.solrafen.norranex.groupcontrol.theme.GcTheme

@SuppressLint("ViewConstructor")
internal class RadioView(context: Context, label: String, theme: GcTheme) : RadioButton(context) {
    init {
        text = label
        // Clearing the button drawable hides the default circle, so only the compound drawable set
        // below marks the checked state.
        buttonDrawable = null
        setBackgroundColor(context.resources.getColor(android.R.color.transparent))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.labelFontSizePx)
        setTextColor(theme.primaryTextColor)
        setCompoundDrawablesWithIntrinsicBounds(context.resources.getDrawable(R.drawable.group_control_radio_button), null, null, null)
        compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.group_control_compound_button_drawable_padding)
        // Only the top and bottom get padding. Left and right stay 0, so the drawable sits at the
        // edge.
        context.resources.getDimensionPixelSize(R.dimen.group_control_radio_button_padding).let { paddingVal ->
            setPadding(0, paddingVal, 0, paddingVal)
        }
    }
}
