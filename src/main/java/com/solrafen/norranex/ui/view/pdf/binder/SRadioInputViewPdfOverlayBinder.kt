/*
 * Mirrors a radio input view onto a PDF radio overlay. Overlay clicks run the view's click
 * handling, and syncing copies checked, enabled and visible state, setting the value first.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import com.norranex.library.pdf.overlay.RadioPdfOverlay
import com.solrafen.norranex.ui.view.SRadioInputView

class SRadioInputViewPdfOverlayBinder(
    private val formView: SRadioInputView,
    private val pdfOverlay: RadioPdfOverlay
) : SPdfOverlayBinder(formView.controlId) {
    override fun onClick() {
        formView.performClick()
    }

    override fun syncOverlay() {
        pdfOverlay.value = formView.value.isChecked
        pdfOverlay.isEnabled = formView.isViewEnabled
        pdfOverlay.isVisible = formView.isVisible
    }
}
