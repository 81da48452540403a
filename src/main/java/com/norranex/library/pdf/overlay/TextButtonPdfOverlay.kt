package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.view.Gravity
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.PdfOverlayBinder

/**
 * A button: its title centred in the field frame; a tap runs the form field's action.
 */
class TextButtonPdfOverlay : TextPdfOverlay() {

    override fun attachTo(container: PdfFormView, binder: PdfOverlayBinder?) {
        super.attachTo(container, binder)
        textView?.gravity = Gravity.CENTER
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (initialized && visible) {
            drawDefaultRectangle(canvas, pdf)
        }
        super.draw(canvas, pdf)
    }
}
