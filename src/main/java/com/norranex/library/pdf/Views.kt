package com.norranex.library.pdf

import android.view.View

/**
 * Shows the view, or hides it (GONE); a null view is left alone.
 */
fun View?.setVisible(visible: Boolean) {
    this?.visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setViewVisible")
fun setVisible(view: View?, visible: Boolean) {
    view.setVisible(visible)
}
