/*
 * View helpers that show, hide and enable views, and show a Snackbar from a string resource or
 * from text.
 */
package com.solrafen.norranex.presentation.util

import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * false uses GONE, which frees the view's space; setInvisibly keeps that space with INVISIBLE.
 */
fun View.setVisbility(isVisible: Boolean) {
  visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.setInvisibly(isInvisible: Boolean) {
  visibility = if (isInvisible) View.INVISIBLE else View.VISIBLE
}

fun setEnabling(viewGroup: ViewGroup, isEnabled: Boolean) {
  // Only direct children change; the group itself and deeper descendants keep their state, and an
  // empty group is left as it is.
  for (i in 0..viewGroup.childCount - 1) {
    viewGroup.getChildAt(i).isEnabled = isEnabled
  }
}

fun View.showSnackBar(@StringRes res: Int, @BaseTransientBottomBar.Duration duration: Int) {
  Snackbar.make(this, res, duration).show()
}

fun View.showSnackBar(message: String, @BaseTransientBottomBar.Duration duration: Int) {
  Snackbar.make(this, message, duration).show()
}
