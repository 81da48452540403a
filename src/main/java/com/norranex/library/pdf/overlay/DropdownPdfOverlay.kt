package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.norranex.library.pdf.Pdf
import com.norranex.library.pdf.PdfFormView

/**
 * A choice field: the chosen text in the field frame with a down arrow at its right end; tapping
 * it opens the choices of the form field.
 */
class DropdownPdfOverlay : TextPdfOverlay() {
    private val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (initialized && visible) {
            drawDefaultRectangle(canvas, pdf)
            val rect = pdf.getScaledAndMovedRect(defaultRect)
            val size = Math.min(rect.height() / 3, rect.width() / 4)
            val right = rect.right - size / 2
            val path = Path().apply {
                moveTo(right - size, rect.centerY() - size / 2)
                lineTo(right, rect.centerY() - size / 2)
                lineTo(right - size / 2, rect.centerY() + size / 2)
                close()
            }
            arrowPaint.color = if (enabled) Pdf.LABEL_COLOR else Pdf.DISABLED_FRAME_COLOR
            canvas.drawPath(path, arrowPaint)
        }
        super.draw(canvas, pdf)
    }
}
