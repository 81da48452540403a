/*
 * Draws a check box on the PDF page: the shared field frame and, when checked, a two-stroke tick
 * scaled with the frame. setValue takes a Boolean or null, with null meaning unchecked, and
 * redraws; the class is open and its state and tick paint are protected.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import com.norranex.library.pdf.Pdf
import com.norranex.library.pdf.PdfFormView

/**
 * A check box: the field frame with a tick when the value is true.
 */
open class CheckboxPdfOverlay : PdfOverlay() {
    protected var checked = false
    protected val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Pdf.LABEL_COLOR
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    override fun getValue(): Boolean = checked

    override fun setValue(value: Any?) {
        checked = value as Boolean? ?: false
        redraw()
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (!initialized || !visible) return
        drawDefaultRectangle(canvas, pdf)
        if (checked) {
            val rect = pdf.getScaledAndMovedRect(defaultRect)
            // The stroke is an eighth of the shorter side but never under 2 px, so a 40 x 24 px
            // frame gives a 3 px stroke.
            markPaint.strokeWidth = Math.max(2f, Math.min(rect.width(), rect.height()) / 8)
            val w = rect.width()
            val h = rect.height()
            canvas.drawLine(rect.left + w * 0.2f, rect.top + h * 0.55f, rect.left + w * 0.42f, rect.top + h * 0.78f, markPaint)
            canvas.drawLine(rect.left + w * 0.42f, rect.top + h * 0.78f, rect.left + w * 0.8f, rect.top + h * 0.25f, markPaint)
        }
    }
}
