/*
 * Makes an image view measure as a square whenever at least one of its measure specs is EXACTLY.
 * When neither is, it falls back on TintableImageView's own measuring, which may produce a
 * non-square size.
 */
package com.solrafen.norranex.presentation.util.extension

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.getMode
import android.view.View.MeasureSpec.getSize
import com.solrafen.norranex.ui.view.styled.TintableImageView
import kotlin.math.min

/**
 * Describes view which produces
 * squared view measurement
 */
@SuppressLint("AppCompatCustomView")
class SquareImageView : TintableImageView {

    /**
     * Delegates with a default style of 0.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) :
            super(context, attributeSet, defStyle)

    /**
     * An exact width wins. The side is that width, capped by the height size unless the height is
     * UNSPECIFIED; an exact 300 width with a height of at most 200 gives 200 by 200. When only the
     * height is exact, the roles swap.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = getMode(widthMeasureSpec)
        val heightMode = getMode(heightMeasureSpec)
        if (widthMode == MeasureSpec.EXACTLY) {
            var size = getSize(widthMeasureSpec)
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                size = min(size, getSize(heightMeasureSpec))
            }
            setMeasuredDimension(size, size)
        } else if (heightMode == MeasureSpec.EXACTLY) {
            var size = getSize(heightMeasureSpec)
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                size = min(size, getSize(widthMeasureSpec))
            }
            setMeasuredDimension(size, size)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

}
