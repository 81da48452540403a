/*
 * Draws section headers for a RecyclerView driven by a LinearLayoutManager, with a HeaderCallback
 * deciding which positions have headers, creating their views and binding data to them. Each
 * header view is measured once when created and then kept in an LRU cache of 20 entries keyed by
 * adapter position. getItemOffsets reserves the header's height above each item that has one.
 * onDrawOver paints headers over the list, pins a header for the first visible item at the top,
 * and pushes it up as the next item's header arrives.
 */
package com.solrafen.norranex.presentation.util.extension

import android.graphics.Canvas
import android.graphics.Rect
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerHeadersDecoration(private val callback: HeaderCallback) :
    RecyclerView.ItemDecoration() {

    /**
     * Evicted views are recreated through the callback and measured again on their next use.
     */
    private val headers = LruCache<Int, View>(20)

    /**
     * A null result from the callback is not cached, so the callback is asked again on the next
     * call for that position.
     */
    private fun getHeaderView(position: Int, parent: RecyclerView): View? {
        var header: View? = headers.get(position)

        if (header == null) {
            header = callback.getHeaderView(position, parent)
            if (header != null) {
                headers.put(position, header)
                // Measuring before use gives the view a real height for the offset and the draw
                // translation.
                measureHeaderView(header, parent)
            }
        }
        return header
    }

    private fun isViewRecycled(position: Int): Boolean = position == RecyclerView.NO_POSITION

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Reserve space above items that have a header.
        val position = parent.getChildAdapterPosition(view)
        if (isViewRecycled(position)) {
            // This view has no adapter position.
            return
        }

        if (callback.hasHeader(position)) {
            getHeaderView(position, parent)?.let {
                // A 48 px header pushes its item down by 48 px.
                outRect.top = it.height
            }
        }
    }

    override fun onDrawOver(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The layout manager must be a LinearLayoutManager, or this cast throws.
        val topChildPosition = (parent.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (isViewRecycled(position)) {
                // This view is recycled, we can't get child adapter position from it.
                continue
            }

            // Draw headers for the top visible item and for items that have one.
            if (position == topChildPosition || callback.hasHeader(position)) {
                // The top visible item gets a header even without hasHeader; if the callback
                // returns null for it, nothing is drawn.
                getHeaderView(position, parent)?.let { headerView ->
                    callback.bindHeaderView(position, headerView)

                    // With the top child's decorated bottom at 30 and a 50 px header, bottom is
                    // -20. If the next item has a header, this header is drawn 20 px above the top
                    // edge; otherwise it stays pinned at 0.
                    val offsetY: Float = if (position == topChildPosition) {
                        val bottom =
                            (parent.layoutManager as LinearLayoutManager).getDecoratedBottom(
                                child
                            ) - headerView.height
                        if (bottom <= 0 && nextItemHasHeader(position, parent)) {
                            // Use header offset when bottom is out of screen.
                            bottom.toFloat()
                        } else {
                            0f
                        }
                    } else {
                        // A child at y 200 with a 48 px header gets its header drawn at 152, right
                        // above it.
                        child.y - headerView.height.toFloat()
                    }

                    // save and restore stop this translation from carrying over to the next
                    // header.
                    canvas.save()
                    canvas.translate(0f, offsetY)
                    headerView.draw(canvas)
                    canvas.restore()
                }
            }
        }
    }

    private fun nextItemHasHeader(position: Int, parent: RecyclerView): Boolean {
        // With 10 items and position 9 this is false, because no item follows.
        return parent.adapter!!.itemCount - 1 > position && callback.hasHeader(position + 1)
    }

    /**
     * Without layout params, the header width is the layout manager's width and its height is wrap
     * content. Specs built from the screen size, minus the parent's padding, bound the
     * measurement, and the view is laid out at the origin.
     */
    private fun measureHeaderView(view: View, parent: RecyclerView) {
        if (view.layoutParams == null) {
            view.layoutParams =
                ViewGroup.LayoutParams(parent.layoutManager!!.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val displayMetrics = parent.context.resources.displayMetrics
        val widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY)

        val childWidth = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingLeft + parent.paddingRight,
            view.layoutParams.width
        )
        val childHeight = ViewGroup.getChildMeasureSpec(
            heightSpec,
            parent.paddingTop + parent.paddingBottom,
            view.layoutParams.height
        )

        view.measure(childWidth, childHeight)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * Interface to tell the decoration whether each position in the data set has a header
     * view or not and to bind the data that the header view needs to show.
     */
    interface HeaderCallback {
        fun hasHeader(position: Int): Boolean
        fun getHeaderView(position: Int, recyclerView: RecyclerView): View?
        fun bindHeaderView(position: Int, headerView: View)
    }

}
