/*
 * A ConstraintLayout that can add the custom required state to its drawable state, so state-list
 * drawables can style required fields.
 */
package com.solrafen.norranex.groupcontrol.simpleview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.solrafen.norranex.ui.view.CustomViewStates

class StateListConstraintLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** This flag is required to enter the state [CustomViewStates.REQUIRED_STATE_SET] */
    private var required = false

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for the single state merged below, because
        // mergeDrawableStates writes into free trailing slots of this array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)

        if (required) {
            View.mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET)
        }

        return drawableState
    }

    fun setRequired(required: Boolean) {
        // Refreshing only on a real change avoids rebuilding the drawable state when the same
        // value is set again.
        if (this.required != required) {
            this.required = required
            refreshDrawableState()
        }
    }
}
