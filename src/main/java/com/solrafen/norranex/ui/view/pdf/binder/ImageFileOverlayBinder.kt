package com.solrafen.norranex.ui.view.pdf.binder

import android.util.Log
import com.norranex.forms.R
import com.norranex.library.pdf.overlay.ImagePdfOverlay
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.controls.CodeInput
import com.solrafen.norranex.config.controls.NorranexButton
import com.solrafen.norranex.config.values.SDocumentValue
import com.solrafen.norranex.config.values.SFileValue
import com.solrafen.norranex.config.values.SVideoValue
import com.solrafen.norranex.getControlById
import com.solrafen.norranex.ui.view.SAudioInputView
import com.solrafen.norranex.ui.view.SCodeInputView
import com.solrafen.norranex.ui.view.SImageInputView
import com.solrafen.norranex.ui.view.SLocationInputView
import com.solrafen.norranex.ui.view.SVideoInputView
import com.solrafen.norranex.ui.view.SView
import com.solrafen.norranex.ui.view.documentinput.SDocumentInputView

class ImageFileOverlayBinder(
    formView: SView,
    private val imagePdfOverlay: ImagePdfOverlay
) : ClickableOverlayBinder(formView, imagePdfOverlay) {

    override fun syncOverlay() {
        // The view's value must be an SFileValue, or this cast throws ClassCastException.
        val res = formView.value as SFileValue
        var path: String?
        var description: String? = ""
        if (formView is SAudioInputView) {
            if (res.isEmpty) {
                path = "drawable://" + R.drawable.no_audio_preview
            } else {
                path =
                    "drawable://" + R.drawable.ic_mic_2
                if (isHttpUrl(res.path)) {
                    description = res.path
                } else {
                    description =
                        (formView as SAudioInputView).context.resources.getString(
                            R.string.pdfLinkedFile,
                            "audio"
                        )
                }
            }

        } else if (formView is SVideoInputView) {
            if (res.isEmpty) {
                path = "drawable://" + R.drawable.no_video_preview
            } else {
                // A video value with no thumbnail, or a value that is not an SVideoValue, falls
                // back to the empty-video placeholder.
                path = (res as? SVideoValue)?.thumbnail
                    ?: "drawable://" + R.drawable.no_video_preview
                if (isHttpUrl(res.path)) {
                    description = res.path
                } else {
                    description =
                        (formView as SVideoInputView).context.resources.getString(R.string.pdfLinkedFile, "video")
                }
            }
        } else if (formView is SCodeInputView) {
            // isQRCode is false when no CodeInput is found, so an empty code input then shows the
            // bar code image.
            val codeInput = getControlById(formView) as CodeInput?
            val isQRCode = codeInput != null && codeInput.isQRCode
            if (res.isEmpty) {
                if (isQRCode) {
                    path = "drawable://" + R.drawable.qr_code
                } else {
                    path = "drawable://" + R.drawable.bar_code
                }
            } else {
                path = res.path
            }
        } else if (formView is SImageInputView) {
            if (res.isEmpty) {
                // Empty drawing inputs show the camera image, and any other empty image input
                // shows the generic image placeholder.
                if ((formView as SImageInputView).type == SImageInputView.TYPE_DRAWING_INPUT) {
                    path = "drawable://" + R.drawable.camera_default
                } else {
                    path = "drawable://" + R.drawable.image
                }
            } else {
                path = res.path
            }

        } else if (formView is SLocationInputView) {
            if (res.isEmpty) {
                path = "drawable://" + R.drawable.ic_location
            } else {
                path = res.path
            }
        } else if (formView is SDocumentInputView) {
            if (res.isEmpty) {
                path = "drawable://" + (formView as SDocumentInputView).emptyDrawableRes
            } else {
                // The document preview path is used when present; otherwise the view's own empty
                // drawable is shown even though a file exists.
                path =
                    (res as? SDocumentValue)?.previewPath ?: "drawable://" + (formView as SDocumentInputView).emptyDrawableRes
                if (isHttpUrl(res.path)) {
                    description = res.path
                } else {
                    description =
                        (formView as SDocumentInputView).context.resources.getString(R.string.pdfLinkedFile, "document")
                }
            }
        } else {
            // Views of any other type use the raw file path. A filled value without a path falls
            // back to the image URL of the button control configured with this binder's id. An
            // empty value gives a null path.
            if (!res.isEmpty) {
                path = res.path
                if (path == null) {
                    // Fall back to the image configured for the button control
                    val appConfig = GlobalApplication.instance.appConfig
                    val button = appConfig?.getControlById(controlId) as NorranexButton?
                    path = button?.imageUrl
                }
            } else {
                path = null
            }
        }
        Log.d("PDF", path + " " + description)
        // State and caption are set before the value, and the overlay is written on every call,
        // even when nothing changed.
        imagePdfOverlay.isEnabled = formView.isViewEnabled
        imagePdfOverlay.isVisible = formView.isVisible
        imagePdfOverlay.description = description
        imagePdfOverlay.value = path
    }

    private fun isHttpUrl(urlStr: String?) = urlStr?.startsWith("http") ?: false

}
