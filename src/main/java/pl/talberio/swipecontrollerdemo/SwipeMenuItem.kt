/*
 * Draws one menu button as a colored rectangle with centered white text. It remembers the last
 * rectangle and position drawn so that later taps can be hit-tested against them.
 */
package pl.talberio.swipecontrollerdemo

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

class SwipeMenuItem(private val text: String,           // button title text
                    private val textSize: Float,        // button title text size
                    private val imageResId: Int,        // menu button image resource id
                    private val color: Int,             // menu button color
                    private val clickListener: SwipeMenuItemClickListener) {                // menu button click event call back

    private var clickRegion: RectF? = null
    private var pos = 0

    /**
     * Before the first draw there is no region, so every tap misses. A hit reports the position
     * from the latest draw.
     */
    fun onClick(x: Float, y: Float): Boolean {
        return if (clickRegion != null && clickRegion!!.contains(x, y)) {
            clickListener.onClick(pos)
            true
        }
        else {
            false
        }
    }

    fun onDraw(c: Canvas, rect: RectF, pos: Int) {

        val paint = Paint()
        paint.color = color
        c.drawRect(rect, paint)

        paint.color = Color.WHITE
        paint.textSize = textSize

        val r = Rect()
        val cHeight = rect.height()
        val cWidth = rect.width()
        paint.textAlign = Paint.Align.LEFT
        paint.getTextBounds(text, 0, text.length, r)
        // Centers the text bounds: a width of 150 and text 60 wide with left bearing 2 give x = 75
        // - 30 - 2 = 43. y places the baseline so the bounds sit vertically centered.
        val x = cWidth / 2f - r.width() / 2f - r.left
        val y = cHeight / 2f + r.height() / 2f - r.bottom

        c.drawText(text, rect.left + x, rect.top + y, paint)

        clickRegion = rect
        this.pos = pos
    }

    interface SwipeMenuItemClickListener {

        fun onClick(pos: Int)
    }
}
