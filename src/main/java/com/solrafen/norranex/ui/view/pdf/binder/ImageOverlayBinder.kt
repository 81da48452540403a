/*
 * Feeds an SImageView's image path into a PDF image overlay. It copies no enabled or visible state
 * and forwards no clicks. A value with no path falls back to the image URL of the button control
 * configured with this id. An empty value clears the overlay.
 */
package com.solrafen.norranex.ui.view.pdf.binder

import com.norranex.library.pdf.overlay.ImagePdfOverlay
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.NorranexButton
import com.solrafen.norranex.ui.view.SImageView

class ImageOverlayBinder(
    private val formView: SImageView,
    private val pdfOverlay: ImagePdfOverlay
) : SPdfOverlayBinder(formView.controlId) {
    override fun syncOverlay() {
        val res = formView.value
        var path: String? = null
        if (!res.isEmpty) {
            path = res.path
            if (path == null) {
                val appConf = GlobalApplication.instance.appConfig
                if (appConf != null) {
                    val btn = appConf.getControlById(controlId) as NorranexButton?
                    if (btn != null) {
                        path = btn.imageUrl
                    }
                }
            }
        }
        pdfOverlay.value = path
    }

}
