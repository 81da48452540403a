/*
 * Pairs a view with the layout width and height its parent container should give it.
 */
package com.solrafen.norranex.groupcontrol.container

import android.view.View
import android.view.ViewGroup

open class BaseViewContainer(
    val view: View,
    val width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
)
