/*
 * A TextView that can add the custom required state to its drawable state, so text colours or
 * backgrounds can mark required fields.
 */
package com.solrafen.norranex.groupcontrol.simpleview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.solrafen.norranex.ui.view.CustomViewStates

class StateListTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    /** This flag is required to enter the state [CustomViewStates.REQUIRED_STATE_SET] */
    private var required = false

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One slot is reserved for the one state merged below. Without it, the merge would have no
        // free slot to write into.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)

        if (required) {
            View.mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET)
        }

        return drawableState
    }

    fun setRequired(required: Boolean) {
        // An unchanged value returns without a refresh.
        if (this.required != required) {
            this.required = required
            refreshDrawableState()
        }
    }
}
