package com.solrafen.norranex.presentation.autosaveformdata

import pl.talberio.swipecontrollerdemo.SwipeMenu

/**
 * Fills the menu revealed by swiping the item at a position; called once per position, as the
 * built menus are kept.
 */
fun interface SwipeMenuCreator {
    fun onCreateMenu(swipeMenu: SwipeMenu, position: Int)
}
