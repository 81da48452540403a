/*
 * Fills the frame, scaled and scrolled by the container, with one solid colour once the page is
 * loaded and while visible; getValue is always null and setValue ignores its input.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import com.norranex.library.pdf.PdfFormView

/**
 * A section breaker: its frame filled with one colour. It has no value.
 */
class BreakerPdfOverlay : PdfOverlay() {
    private val paint = Paint().apply { style = Paint.Style.FILL }

    var color: Int
        get() = paint.color
        set(value) {
            // The colour is kept only in the paint, so the getter reads it back from there.
            paint.color = value
            redraw()
        }

    override fun getValue(): Any? = null

    override fun setValue(value: Any?) {}

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (!initialized || !visible) return
        canvas.drawRect(pdf.getScaledAndMovedRect(defaultRect), paint)
    }
}
