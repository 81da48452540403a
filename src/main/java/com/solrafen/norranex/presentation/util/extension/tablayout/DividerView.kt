/*
 * Adds one of two custom checked attributes to a plain view's drawable state, so a state-list
 * drawable can style it for a check on the left or on the right. setState stores the value and
 * calls refreshDrawableState, which makes the view rebuild its state through
 * onCreateDrawableState.
 */
package com.solrafen.norranex.presentation.util.extension.tablayout

import android.content.Context
import android.view.View
import com.norranex.forms.R

class DividerView(context: Context) : View(context) {

    private var state: State? = State.NORMAL

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (state == null) {
            super.onCreateDrawableState(extraSpace)
        } else {
            // One extra slot is reserved because at most one custom state is merged in, and NORMAL
            // adds none.
            val superState = super.onCreateDrawableState(extraSpace + 1)
            when (state) {
                State.CHECKED_LEFT -> View.mergeDrawableStates(superState, CHECKED_STATE_LEFT)
                State.CHECKED_RIGHT -> View.mergeDrawableStates(superState, CHECKED_STATE_RIGHT)
                else -> Unit
            }
            superState
        }
    }

    fun setState(state: State) {
        this.state = state
        refreshDrawableState()
    }

    enum class State {
        NORMAL, CHECKED_LEFT, CHECKED_RIGHT
    }

    companion object {

        private val CHECKED_STATE_LEFT = intArrayOf(R.attr.state_checked_left)
        private val CHECKED_STATE_RIGHT = intArrayOf(R.attr.state_checked_right)

    }

}
