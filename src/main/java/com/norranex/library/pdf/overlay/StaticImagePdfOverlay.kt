package com.norranex.library.pdf.overlay

/**
 * A picture that is part of the form and cannot be changed: drawn without the field frame.
 */
class StaticImagePdfOverlay : ImagePdfOverlay() {
    override val drawFrame = false
}
