/*
 * Draws a radio button: a ring in the largest circle centred in the frame, in the field frame
 * colour when enabled and the disabled colour otherwise, with a dot of half the radius when
 * checked. setValue takes a Boolean or null, with null meaning unchecked.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import com.norranex.library.pdf.Pdf
import com.norranex.library.pdf.PdfFormView

/**
 * A radio button: a ring in the frame, filled when the value is true.
 */
class RadioPdfOverlay : PdfOverlay() {
    private var checked = false
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Pdf.LABEL_COLOR
    }

    override fun getValue(): Boolean = checked

    override fun setValue(value: Any?) {
        checked = value as Boolean? ?: false
        redraw()
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (!initialized || !visible) return
        val rect = pdf.getScaledAndMovedRect(defaultRect)
        val radius = Math.min(rect.width(), rect.height()) / 2
        ringPaint.color = if (enabled) Pdf.FIELD_FRAME_COLOR else Pdf.DISABLED_FRAME_COLOR
        ringPaint.strokeWidth = Math.max(1f, radius / 8)
        // The ring is pulled in by half its stroke so it stays inside the frame: a 40 x 30 px
        // frame gives radius 15, stroke 1.875 px and a ring radius of 14.06 px.
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius - ringPaint.strokeWidth / 2, ringPaint)
        if (checked) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), radius / 2, dotPaint)
        }
    }
}
