/*
 * Places an editable text field over a PDF form page. attachTo builds a hidden EditText inside the
 * container, copies inputType and gravity into it, and registers two watchers: one that reports
 * each edit to the binder, then the formatter. On every draw, updateView shows or hides the field
 * and fits it to the field rectangle as scaled and moved by the view. Its font size and side
 * padding follow both zoom levels. setValue clears isUserInput around setText, so the binder can
 * tell typed text from text set by code.
 */
package com.norranex.library.pdf.overlay

import android.graphics.Canvas
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.PdfOverlayBinder
import com.norranex.library.pdf.setVisible

class TextInputPdfOverlay : PdfOverlay() {
    private var fontSize = 12f
    var inputType by OnChangeDelegate(InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT, this)
    var gravity by OnChangeDelegate(Gravity.START or Gravity.CENTER_VERTICAL, Gravity.START or Gravity.CENTER_VERTICAL, this)
    var formatter: TextWatcher by OnChangeDelegate(emptyWatcher, emptyWatcher, this)

    var textEditView: EditText? = null
        private set

    override fun attachTo(container: PdfFormView, binder: PdfOverlayBinder?) {
        super.attachTo(container, binder)

        textEditView = EditText(container.context).apply {
            setPadding(0, 0, 0, 0)
            visibility = View.GONE
            background = null
            // The EditText takes these values only once, when it is created here.
            inputType = this@TextInputPdfOverlay.inputType
            gravity = this@TextInputPdfOverlay.gravity
            addViewToContainer(container, this)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                // isUserInput is read when the callback runs, so edits made inside setValue arrive
                // flagged false.
                override fun afterTextChanged(s: Editable) {
                    binder?.overlayDataUpdated(this@TextInputPdfOverlay, isUserInput)
                }
            })
            // This watcher is registered after the binder watcher.
            addTextChangedListener(formatter)
        }
    }

    override fun doOnInitialized(value: Boolean) {
        super.doOnInitialized(value)

        textEditView.setVisible(initialized)
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        // The rectangle is only painted when both flags are set, but updateView still runs so the
        // EditText is hidden in the other cases.
        if (initialized && visible) {
            drawDefaultRectangle(canvas, pdf)
        }
        updateView(pdf)
    }

    override fun getValue(): String {
        return textEditView?.text.toString()
    }

    override fun setValue(value: Any?) {
        setValue(value as String?)
    }

    fun setValue(value: String?) {
        isUserInput = false
        textEditView?.let {
            it.setText(value)
            // Only a focused field has its cursor moved, and the move is posted to the view's
            // queue rather than run inline.
            if (it.hasFocus()) it.post(SetValueRunnable(it))
        }
        // The flag is reset to true after every call, whatever it held before.
        isUserInput = true
    }

    fun updateView(pdf: PdfFormView) {
        textEditView.setVisible(initialized && visible)

        textEditView?.let {
            fitTo(it, pdf.getScaledAndMovedRect(defaultRect))
            // Example: fontSize 12 with pdf.zoom 1.5 and pdfView.zoom 2 gives 36 px, and the
            // padding is 36 × 0.3 = 10.8, truncated to 10.
            val fontSizeInDots = fontSize * pdf.zoom * pdf.pdfView.zoom
            val padding = (fontSizeInDots * 0.3).toInt()
            // Only the left and right padding scale with the zoom; the top and bottom padding are
            // kept.
            it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInDots)
        }
    }

    // Moves the cursor to the end of the newly set text
    private class SetValueRunnable constructor(editText: EditText) : Runnable {
        private val editText: EditText

        init {
            this.editText = editText
        }

        override fun run() {
            editText.setSelection(editText.length())
        }
    }

    companion object {
        /**
         * The default formatter; none of its callbacks does anything.
         */
        val emptyWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(edit: Editable?) {}
        }
    }
}
