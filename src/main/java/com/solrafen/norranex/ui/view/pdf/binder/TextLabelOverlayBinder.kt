package com.solrafen.norranex.ui.view.pdf.binder

import com.norranex.library.pdf.overlay.TextPdfOverlay
import com.solrafen.norranex.config.values.STextValue
import com.solrafen.norranex.ui.view.SView

/**
 * A label shows its text on the page; it takes no taps.
 */
class TextLabelOverlayBinder(
    private val formView: SView,
    private val pdfOverlay: TextPdfOverlay
) : SPdfOverlayBinder(formView.controlId) {

    override fun syncOverlay() {
        pdfOverlay.isVisible = formView.isVisible
        pdfOverlay.setValue((formView.value as? STextValue)?.textValue)
    }
}
