package com.norranex.library.pdf

import com.norranex.library.pdf.overlay.PdfOverlay

/**
 * Joins an overlay on the PDF page to the form field behind it.
 */
interface PdfOverlayBinder {
    /** The overlay was tapped. */
    fun onClick() {}

    /** The overlay's value changed; changed is true when the user made the change. */
    fun overlayDataUpdated(overlay: PdfOverlay, changed: Boolean) {}

    /** Copies the field's state (value, enabled, visible) to the overlay. */
    fun syncOverlay()
}
