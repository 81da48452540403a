/*
 * Shows a read-only label over a PDF form page. attachTo creates a hidden TextView that truncates
 * long text with an ellipsis. Each draw calls updateView, which shows the label only while it is
 * initialized and visible, then fits it to the scaled rectangle and applies the colour and zoomed
 * font size.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.norranex.library.pdf.Pdf
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.PdfOverlayBinder
import com.norranex.library.pdf.setVisible

open class TextPdfOverlay : PdfOverlay() {
    var fontSize = 12f
    internal var textView: TextView? = null
        private set
    private var fontColor = Pdf.LABEL_COLOR

    /**
     * The TextView takes the new colour on the next updateView, not at once.
     */
    fun setFontColor(fontColor: Int) {
        this.fontColor = fontColor
    }

    override fun attachTo(container: PdfFormView, binder: PdfOverlayBinder?) {
        super.attachTo(container, binder)

        textView = TextView(container.context).apply {
            visibility = View.GONE
            setPadding(0, 0, 0, 0)
            setTextColor(fontColor)
            background = null
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER_VERTICAL
            addViewToContainer(container, this)
        }
    }

    /**
     * Unlike the input overlay, this does not call super; it only toggles the TextView.
     */
    override fun doOnInitialized(value: Boolean) {
        textView.setVisible(value)
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        updateView(pdf)
    }

    override fun getValue(): String {
        return textView?.text.toString()
    }

    override fun setValue(value: Any?) {
        setValue(value as String?)
    }

    open fun setValue(value: String?) {
        isUserInput = false
        textView?.text = value
        isUserInput = true
    }

    fun updateView(pdf: PdfFormView) {
        textView.setVisible(initialized && visible)
        if (initialized && visible) {
            textView?.let {
                it.visibility = View.VISIBLE
                fitTo(it, pdf.getScaledAndMovedRect(defaultRect))

                it.setTextColor(fontColor)
                // Example: fontSize 12 at zoom levels 1 and 2 gives a 24 px text size.
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * pdf.zoom * pdf.pdfView.zoom)
            }

        }
    }
}
