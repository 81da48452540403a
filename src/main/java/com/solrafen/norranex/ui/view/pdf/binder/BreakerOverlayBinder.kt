/*
 * Mirrors a section breaker field onto its PDF overlay: each syncOverlay call copies the field's
 * colour and visibility across.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import com.norranex.library.pdf.overlay.BreakerPdfOverlay
import com.solrafen.norranex.ui.view.SSectionBreakerView

class BreakerOverlayBinder(
    private val formView: SSectionBreakerView,
    private val pdfOverlay: BreakerPdfOverlay
) : SPdfOverlayBinder(formView.controlId) {

    override fun syncOverlay() {
        pdfOverlay.color = formView.color
        pdfOverlay.isVisible = formView.isVisible
    }
}
