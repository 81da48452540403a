/*
 * Binds one form view to a PDF overlay. Clicks on the overlay are passed to the view as a click.
 * Syncing copies the view's enabled and visible state into the overlay, along with its text value.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import android.view.View
import com.norranex.library.pdf.overlay.PdfOverlay
import com.solrafen.norranex.config.values.STextValue
import com.solrafen.norranex.ui.view.SView

open class ClickableOverlayBinder(
    val formView: SView,
    private val pdfOverlay: PdfOverlay
) : SPdfOverlayBinder(formView.controlId) {

    override fun onClick() {
        if (formView is View) {
            (formView as View).performClick()
        }
    }

    override fun syncOverlay() {
        pdfOverlay.isEnabled = formView.isViewEnabled
        pdfOverlay.isVisible = formView.isVisible
        // Any value that is not an STextValue, including null, clears the overlay value.
        val textValue = formView.value as? STextValue
        if (textValue != null) {
            pdfOverlay.value = textValue.textValue
        } else {
            pdfOverlay.value = null
        }
    }
}
