/*
 * A LinearLayout that can add up to three custom drawable states (required, shadowed and
 * bordered), so its background state lists can react to them. Each setter stores its flag and
 * calls refreshDrawableState only when the flag changes. That call makes the platform run
 * onCreateDrawableState again, which merges every flag that is set.
 */
package com.solrafen.norranex.groupcontrol.simpleview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.solrafen.norranex.ui.view.CustomViewStates

open class StateListLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** This flag is required to enter the state [CustomViewStates.REQUIRED_STATE_SET] */
    private var required = false
    /** This flag is required to enter the state [ViewDrawableStates.SHADOW_STATE_SET] */
    private var shadowed = false
    /** This flag is required to enter the state [ViewDrawableStates.BORDER_STATE_SET] */
    private var bordered = false

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Three extra slots are reserved, one per flag. With all three set, each merge fills one
        // slot, so adding a fourth state also needs this count raised.
        val drawableState = super.onCreateDrawableState(extraSpace + 3)

        if (required) {
            View.mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET)
        }

        if (shadowed) {
            View.mergeDrawableStates(drawableState, ViewDrawableStates.SHADOW_STATE_SET)
        }

        if (bordered) {
            View.mergeDrawableStates(drawableState, ViewDrawableStates.BORDER_STATE_SET)
        }

        return drawableState
    }

    /**
     * This setter is open, unlike the other two, so subclasses can override it.
     */
    open fun setRequired(required: Boolean) {
        if (this.required != required) {
            this.required = required
            refreshDrawableState()
        }
    }

    fun setShadowed(shadowed: Boolean) {
        if (this.shadowed != shadowed) {
            this.shadowed = shadowed
            refreshDrawableState()
        }
    }

    fun setBordered(bordered: Boolean) {
        if (this.bordered != bordered) {
            this.bordered = bordered
            refreshDrawableState()
        }
    }
}
