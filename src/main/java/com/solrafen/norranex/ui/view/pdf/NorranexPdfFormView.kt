/*
 * Lays form controls over a rendered PDF page and loads that page from a URL. bind picks an
 * overlay and binder class from the runtime type of each form view, adds the overlay to the view
 * and records the binder under the control's id so getBinder can find it later. loadPage reuses a
 * cached copy of the PDF or downloads it on an IO thread, then opens the file and renders the page
 * on the main thread, with a progress bar shown while it works. recycle cancels any pending load
 * before releasing the PDF view.
 */
package com.solrafen.norranex.ui.view.pdf

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.norranex.forms.R
import com.norranex.library.pdf.PdfFormView
import com.norranex.library.pdf.PdfOverlayBinder
import com.norranex.library.pdf.setVisible
import com.norranex.library.pdf.overlay.BreakerPdfOverlay
import com.norranex.library.pdf.overlay.CheckboxPdfOverlay
import com.norranex.library.pdf.overlay.DropdownPdfOverlay
import com.norranex.library.pdf.overlay.ImagePdfOverlay
import com.norranex.library.pdf.overlay.PdfOverlay
import com.norranex.library.pdf.overlay.RadioPdfOverlay
import com.norranex.library.pdf.overlay.StaticImagePdfOverlay
import com.norranex.library.pdf.overlay.TextButtonPdfOverlay
import com.norranex.library.pdf.overlay.TextInputPdfOverlay
import com.norranex.library.pdf.overlay.TextPdfOverlay
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.controls.PdfControl
import com.solrafen.norranex.config.controls.PdfForm
import com.solrafen.norranex.config.values.SFileValue
import com.solrafen.norranex.network.AsyncFileDownloader
import com.solrafen.norranex.network.HttpClientFactory
import com.solrafen.norranex.storage.InternalStorageProvider
import com.solrafen.norranex.ui.view.SBooleanInputView
import com.solrafen.norranex.ui.view.SImageView
import com.solrafen.norranex.ui.view.SMultiChoiceView
import com.solrafen.norranex.ui.view.SRadioInputView
import com.solrafen.norranex.ui.view.SSectionBreakerView
import com.solrafen.norranex.ui.view.SSimpleLabelView
import com.solrafen.norranex.ui.view.STextInputView
import com.solrafen.norranex.ui.view.SView
import com.solrafen.norranex.ui.view.pdf.binder.BreakerOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.ClickableOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.ImageFileOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.ImageOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.SBooleanInputViewPdfOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.SPdfOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.SRadioInputViewPdfOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.TextLabelOverlayBinder
import com.solrafen.norranex.ui.view.pdf.binder.TextPdfOverlayBinder
import com.solrafen.norranex.ui.view.styled.ImageIconInputView

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.util.LinkedHashMap

class NorranexPdfFormView(context: Context) : PdfFormView(context) {
    /**
     * Binders keyed by control id, in insertion order. Binding the same id again replaces the
     * earlier entry, so getBinder returns only the latest binder.
     */
    private val binders: MutableMap<String, PdfOverlayBinder> = LinkedHashMap()
    private var progressView: View? = null
    private var pdfLoadSubscription: Disposable? = null
    /**
     * control must also be a Control, or the cast below throws ClassCastException. The branches
     * are tested in order and the first type match wins; any view matching none of them becomes a
     * clickable text button overlay.
     */
    fun bind(sView: SView, control: PdfControl): PdfOverlayBinder {
        val controlId = (control as Control).controlId
        val overlay: PdfOverlay
        val binder: SPdfOverlayBinder
        if (sView is STextInputView) {
            overlay = TextInputPdfOverlay()
            val textView = sView
            // Text overlays take the input type and gravity of the source view, so typing on the
            // PDF behaves like the original field.
            val inputType = textView.inputType
            overlay.inputType = inputType
            overlay.gravity = textView.gravity
            overlay.setFrame(control.pdfFrame)
            val textViewPdfOverlayBinder = TextPdfOverlayBinder(sView, overlay)
            // afterCreate is called only on the text binder; no other binder here gets this call.
            textViewPdfOverlayBinder.afterCreate()
            binder = textViewPdfOverlayBinder
        } else if (sView is SBooleanInputView) {
            overlay = CheckboxPdfOverlay()
            overlay.setFrame(control.pdfFrame)
            binder = SBooleanInputViewPdfOverlayBinder(sView, overlay)
        } else if (sView is SRadioInputView) {
            overlay = RadioPdfOverlay()
            overlay.setFrame(control.pdfFrame)
            binder = SRadioInputViewPdfOverlayBinder(sView, overlay)
        } else if (sView is ImageIconInputView) {
            overlay = ImagePdfOverlay()
            overlay.setFrame(control.pdfFrame)
            // The binder is picked from the value held at bind time. A view whose value is an
            // SFileValue gets a file-image binder, and any other value gets a plain clickable
            // binder. A later change of value does not swap the binder.
            if (sView.value is SFileValue) {
                binder = ImageFileOverlayBinder(sView, overlay)
            } else {
                binder = ClickableOverlayBinder(sView, overlay)
            }
        } else if (sView is SImageView) {
            overlay = StaticImagePdfOverlay()
            overlay.setFrame(control.pdfFrame)
            binder = ImageOverlayBinder(sView, overlay)
        } else if (sView is SMultiChoiceView) {
            overlay = DropdownPdfOverlay()
            overlay.setFrame(control.pdfFrame)
            binder = ClickableOverlayBinder(sView, overlay)
        } else if (sView is SSectionBreakerView) {
            overlay = BreakerPdfOverlay()
            overlay.setFrame(control.pdfFrame)
            binder = BreakerOverlayBinder(sView, overlay)
        } else if (sView is SSimpleLabelView) {
            overlay = TextPdfOverlay()
            overlay.setFrame(control.pdfFrame)
            binder = TextLabelOverlayBinder(sView, overlay)
        } else { // fallback to button
            overlay = TextButtonPdfOverlay()
            overlay.setFrame(control.pdfFrame)
            binder = ClickableOverlayBinder(sView, overlay)
        }
        // Adding the overlay and recording the binder happen on every path, so each call to bind
        // adds a new overlay.
        addOverlay(overlay, binder)
        binders[controlId] = binder
        return binder
    }

    fun getBinder(controlId: String): PdfOverlayBinder? {
        return binders[controlId]
    }

    fun hideProgress() {
        setVisible(progressView, false)
    }

    /**
     * Only the latest subscription is kept in pdfLoadSubscription, so recycle can cancel only the
     * most recent load.
     */
    fun loadPage(url: String, page: Int) {
        pdfLoadSubscription = Observable.just(url)
            .subscribeOn(Schedulers.io())
            .flatMap(Function<String, ObservableSource<out Pair<String, File>>> {
                val file: File? = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(
                    url,
                    2
                )
                // If no cache file is given, this stays null and becomes an empty observable.
                // Neither subscriber callback then runs, and the progress bar is never shown.
                var observable: Observable<Pair<String, File>>? = null
                if (file != null) {
                    // flatMap runs on the IO scheduler, so showing the progress view, which may
                    // add a child view, is posted to the main thread.
                    AndroidSchedulers.mainThread().scheduleDirect { showProgress() }
                    // An existing cached file is used as it is. Only a missing file is fetched
                    // from the URL into that file.
                    observable = if (!file.exists()) {
                        val downloadClient = HttpClientFactory.createHttpClient()
                        AsyncFileDownloader.download(url, file, downloadClient)
                    } else {
                        Observable.just(Pair(url, file))
                    }
                }
                observable ?: Observable.empty()
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (_, second) ->
                    try {
                        // The file is opened and rendered on the main thread because of observeOn.
                        // If opening or rendering throws, the user gets a toast and the file it
                        // was read from is deleted.
                        loadPage(FileInputStream(second), page)
                    } catch (e: Exception) {
                        Log.e("NorranexPdfFormView", e.message, e)
                        Toast.makeText(context, "Can't show PDF file", Toast.LENGTH_LONG).show()
                        try {
                            second.delete()
                        } catch (e2: Exception) {
                            Log.e("NorranexPdfFormView", e2.message, e2)
                        }
                    }
                    // The progress bar is hidden after both a successful render and a handled
                    // failure.
                    hideProgress()
                }, { e: Throwable ->
                    hideProgress()
                    Log.e("Pdf loading", e.message, e)
                })
    }

    fun recycle() {
        // Disposing stops any download or callback still pending, so a late result cannot render
        // into the pdfView that is released next.
        if (pdfLoadSubscription != null && !pdfLoadSubscription!!.isDisposed()) {
            pdfLoadSubscription!!.dispose()
        }
        pdfView.recycle()
    }

    fun showProgress() {
        // The ProgressBar is created once, sized from dimension resources and centered. Later
        // calls only make it visible again.
        if (progressView == null) {
            progressView = ProgressBar(context)
            val progressWidth = context.resources.getDimensionPixelSize(R.dimen.pdf_form_progress_width)
            val progressHeight = context.resources
                .getDimensionPixelSize(R.dimen.pdf_form_progress_height)
            addView(progressView, FrameLayout.LayoutParams(progressWidth, progressHeight, Gravity.CENTER))
        }
        setVisible(progressView, true)
    }

    companion object
}

/**
 * A form can be switched to its PDF view when it is a PdfForm with a PDF template.
 */
fun canDisplayAsPdfForm(control: Control?): Boolean {
    // Returns false for a null control, for any non-PdfForm control, and for a template that is
    // null, empty or whitespace only.
    return control is PdfForm && !control.pdfTemplate.isNullOrBlank()
}
