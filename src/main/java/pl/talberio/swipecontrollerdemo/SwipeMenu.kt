/*
 * Holds the ordered buttons for one adapter position and the per-button width, 300 by default,
 * that sizes the revealed menu.
 */
package pl.talberio.swipecontrollerdemo

class SwipeMenu(val position: Int) {

    private val swipeMenuItems = mutableListOf<SwipeMenuItem>()

    var itemWidth = 300

    fun getSwipeMenuItems(): MutableList<SwipeMenuItem> {
        return swipeMenuItems
    }

    fun addSwipeMenuItem(menuItem: SwipeMenuItem) {
        swipeMenuItems.add(menuItem)
    }

    fun size(): Int {
        return swipeMenuItems.size
    }
}
