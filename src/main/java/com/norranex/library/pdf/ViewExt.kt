package com.norranex.library.pdf

import android.view.View

/**
 * A hidden view is GONE and frees its layout space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
