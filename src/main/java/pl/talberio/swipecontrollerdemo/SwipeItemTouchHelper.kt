/*
 * Adds a swipe-left button menu to RecyclerView rows on top of ItemTouchHelper. SwipeCallback
 * draws the buttons behind a swiped row, builds and caches one SwipeMenu per adapter position, and
 * keeps the open row in swipeMenu. While a menu is open, the touch listener intercepts events.
 * Taps inside that row go to a GestureDetector that asks each item whether it was hit, and touches
 * elsewhere close the menu. Closing drains queued positions through UpdateItemCallback so the
 * adapter rebinds those rows.
 */
package pl.talberio.swipecontrollerdemo

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.LruCache
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.solrafen.norranex.presentation.autosaveformdata.SwipeMenuCreator
import java.util.LinkedList
import java.util.Queue

/**
 * The private constructor lets one callback serve as the ItemTouchHelper callback and as the
 * swipeCallback field that the listeners read.
 */
class SwipeItemTouchHelper private constructor(private val swipeCallback: SwipeCallback) :
        ItemTouchHelper(swipeCallback) {

    constructor(swipeMenuCreator: SwipeMenuCreator) : this(SwipeCallback(swipeMenuCreator))

    private var mRecyclerView: RecyclerView? = null
    private var gestureDetector: GestureDetector? = null
    private val gestureListener =
            object : GestureDetector.SimpleOnGestureListener() {
                // Only the first item whose last drawn region contains the tap fires its listener,
                // and the tap is always consumed.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    val swipeMenu = swipeCallback.swipeMenu
                    if (swipeMenu != null) {
                        // stop at the first item that handles the click
                        for (swipeMenuItem in swipeMenu.getSwipeMenuItems()) {
                            if (swipeMenuItem.onClick(e.x, e.y)) {
                                break
                            }
                        }
                    }
                    return true
                }
            }

    private val itemTouchListener =
            object : RecyclerView.OnItemTouchListener {
                override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                    // Every event reaches the detector so it sees each tap from its first event.
                    // Intercepting only while a menu is open routes the rest of the gesture to
                    // onTouchEvent. The !! relies on attachToRecyclerView creating the detector
                    // before it adds this listener.
                    gestureDetector!!.onTouchEvent(event)
                    return swipeCallback.swipeMenu != null
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    // Raw screen coordinates are compared with the row's global visible rectangle,
                    // and only its vertical band is checked.
                    val eventPoint = Point(e.rawX.toInt(), e.rawY.toInt())
                    val swipeMenu = swipeCallback.swipeMenu

                    if (swipeMenu != null) {
                        // If the open row has no view holder, for example because it is scrolled
                        // off, the event is ignored and the menu stays open.
                        val viewHolder: RecyclerView.ViewHolder? = rv.findViewHolderForAdapterPosition(swipeMenu.position)
                        viewHolder?.let {
                            val itemRect = Rect()
                            it.itemView.getGlobalVisibleRect(itemRect)
                            when (e.action) {
                                MotionEvent.ACTION_DOWN,
                                MotionEvent.ACTION_UP,
                                MotionEvent.ACTION_MOVE -> {
                                    // whether the gesture click in the swipe button area
                                    if (itemRect.top < eventPoint.y && itemRect.bottom > eventPoint.y) {
                                        gestureDetector!!.onTouchEvent(e)
                                    }
                                    else {
                                        // A down, move or up outside the open row clears the menu
                                        // and asks for the queued rows to be rebound.
                                        swipeCallback.swipeMenu = null
                                        swipeCallback.recoverSwipedItem()
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            }

    init {
        swipeCallback.setUpdateItemCallback(object : UpdateItemCallback {
            override fun updateItem(position: Int) {
                if (mRecyclerView != null) {
                    // Posting runs notifyItemChanged from the message queue, not inside the
                    // current touch or draw pass. With no RecyclerView attached, the update is
                    // dropped.
                    mRecyclerView!!.post {
                        if (mRecyclerView!!.adapter != null) mRecyclerView!!.adapter!!.notifyItemChanged(position)
                    }
                }
            }
        })
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        // Attaching the same RecyclerView again adds no second listener, and passing null only
        // detaches.
        if (mRecyclerView !== recyclerView) {
            if (mRecyclerView != null) {
                gestureDetector = null
                mRecyclerView?.removeOnItemTouchListener(itemTouchListener)
            }

            mRecyclerView = recyclerView

            if (recyclerView != null) {
                gestureDetector = GestureDetector(recyclerView.context, gestureListener)
                recyclerView.addOnItemTouchListener(itemTouchListener)
            }
        }
    }

    interface UpdateItemCallback {
        fun updateItem(position: Int)
    }

    class SwipeCallback(
            private val swipeMenuCreator: SwipeMenuCreator?
    ) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

        private var updateItemCallback: UpdateItemCallback? = null
        var swipeMenu: SwipeMenu? = null

        private var swipeThreshold = 0.5f
        private val recoverQueue: Queue<Int> = LinkedList()
        /**
         * Holds up to 20 menus keyed by adapter position. Each is built once by swipeMenuCreator
         * and reused until it is evicted.
         */
        private val menusBuffer = LruCache<Int, SwipeMenu>(20)

        override fun isItemViewSwipeEnabled(): Boolean { return true }

        override fun isLongPressDragEnabled(): Boolean { return false }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean { return false }

        /**
         * A higher maximum and a lower minimum fling velocity let slower flings count as swipes.
         */
        override fun getSwipeVelocityThreshold(defaultValue: Float): Float { return defaultValue * 5 }

        override fun getSwipeEscapeVelocity(defaultValue: Float): Float { return defaultValue * 0.1f }

        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float { return swipeThreshold }

        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                                 dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {

            val pos = viewHolder.adapterPosition
            var delta = dX
            val itemView = viewHolder.itemView

            // A row without an adapter position clears the open menu and skips all drawing,
            // including the default translation.
            if (pos < 0) {
                swipeMenu = null
                return
            }

            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE &&
                    swipeMenuCreator != null && dX < 0) {

                var swipeMenu: SwipeMenu? = menusBuffer.get(pos)
                if (swipeMenu == null) {
                    swipeMenu = SwipeMenu(pos)
                    swipeMenuCreator!!.onCreateMenu(swipeMenu!!, pos)
                    menusBuffer.put(pos, swipeMenu!!)
                }

                // Scales the offset so a swipe across the full row width reveals exactly the menu
                // width. For a 1080 px row with two 300 px items, dX = -540 gives -540 * 600 /
                // 1080 = -300. Right swipes keep the raw dX.
                delta = dX * swipeMenu!!.size() * swipeMenu!!.itemWidth / itemView.width
                drawButtons(c, itemView, swipeMenu!!, pos, delta)
            }
            super.onChildDraw(c, recyclerView, viewHolder, delta, dY, actionState, isCurrentlyActive)
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val pos = viewHolder.adapterPosition
            // Re-swiping the open row only resets the threshold. Any other row first recovers
            // earlier rows, then becomes open with its cached menu, which is null if evicted.
            if (swipeMenu != null) {
                if (swipeMenu!!.position != pos) {
                    recoverSwipedItem()
                    recoverQueue.add(pos)
                    swipeMenu = menusBuffer.get(pos)
                }
            } else {
                recoverSwipedItem()
                recoverQueue.add(pos)
                swipeMenu = menusBuffer.get(pos)
            }

            if (swipeMenu != null) {
                // For example, two items of width 300 give 0.5 * 2 * 300 = 300.
                swipeThreshold = 0.5f * swipeMenu!!.size() * swipeMenu!!.itemWidth
            }
        }

        @Synchronized
        internal fun recoverSwipedItem() {
            // Without a callback, the queue keeps its positions until a later call. @Synchronized
            // stops two callers from polling it at once.
            if (updateItemCallback != null) {
                while (!recoverQueue.isEmpty()) {
                    val pos = recoverQueue.poll()
                    if (pos > -1) { updateItemCallback?.updateItem(pos) }
                }
            }
        }

        private fun drawButtons(canvas: Canvas, itemView: View, swipeMenu: SwipeMenu, pos: Int, delta: Float) {
            var right = itemView.right.toFloat()
            // Each button gets an equal share of the revealed width, laid out leftwards from the
            // row's right edge, so the first item is rightmost. For example, delta -300 with two
            // items gives 150 each.
            val dButtonWidth = -1 * delta / swipeMenu.size()
            for (menuItem in swipeMenu.getSwipeMenuItems()) {
                val left = right - dButtonWidth
                menuItem.onDraw(canvas, RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat()), pos)
                right = left
            }
        }

        internal fun setUpdateItemCallback(updateItemCallback: UpdateItemCallback) {
            this.updateItemCallback = updateItemCallback
        }
    }
}
