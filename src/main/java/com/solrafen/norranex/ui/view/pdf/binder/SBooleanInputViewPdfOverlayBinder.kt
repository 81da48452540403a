/*
 * Mirrors a boolean input view onto a PDF checkbox overlay. Overlay clicks run the view's own
 * click handling, and syncing copies enabled, visible and checked state.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import com.norranex.library.pdf.overlay.CheckboxPdfOverlay
import com.solrafen.norranex.ui.view.SBooleanInputView

class SBooleanInputViewPdfOverlayBinder(
    private val formView: SBooleanInputView,
    private val pdfOverlay: CheckboxPdfOverlay
) : SPdfOverlayBinder(formView.controlId) {
    override fun onClick() {
        formView.performClick()
    }

    override fun syncOverlay() {
        pdfOverlay.isEnabled = formView.isViewEnabled
        pdfOverlay.isVisible = formView.isVisible
        pdfOverlay.value = formView.value.isChecked
    }
}
