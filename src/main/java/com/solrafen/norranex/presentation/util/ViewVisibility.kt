package com.solrafen.norranex.presentation.util

import android.view.View

/**
 * Property form of setVisbility: false makes the view GONE.
 */
var View.visbility: Boolean
  get() = visibility == View.VISIBLE
  set(value) = setVisbility(value)
