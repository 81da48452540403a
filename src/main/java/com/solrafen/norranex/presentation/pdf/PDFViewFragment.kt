/*
 * Shows a PDF from a URL in a PDFView, first getting a local file when needed. showPdf uses the
 * remembered local path if there is one; otherwise it loads the URL from the arguments through
 * getLocalPath on an IO thread. reportLoaded then records the path and displayFromFile renders the
 * file. The path and current page go into the instance state, so after recreation the document
 * reopens from the file at the same page without fetching again. On failure an empty view with a
 * retry button appears, and the button runs showPdf again.
 */
package com.solrafen.norranex.presentation.pdf

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.google.android.material.snackbar.Snackbar
import com.norranex.forms.R
import com.solrafen.norranex.network.FileDownloader
import com.solrafen.norranex.presentation.util.setVisbility
import com.solrafen.norranex.presentation.util.showSnackBar
import com.solrafen.norranex.storage.InternalStorageProvider
import com.solrafen.norranex.utils.Utils

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import timber.log.Timber

class PDFViewFragment : Fragment(), OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    /**
     * Set once the local file is known; while it is null, showPdf fetches from the URL.
     */
    private var pdfFilePath: String? = null
    /**
     * Updated by onPageChanged and passed as defaultPage, so a redisplay resumes on the same page.
     */
    private var pageNumber: Int = 0
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pdf_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here keeps a late load result from calling requireView(), which throws once
        // the view is gone.
        compositeDisposable.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restores the path and page written by onSaveInstanceState; the page defaults to 0 when
        // absent.
        savedInstanceState?.apply {
            pdfFilePath = getString("pdf_file_path")
            pageNumber = getInt("app_pdf_page", 0)
        }
        requireView().findViewById<PDFView>(R.id.pdf_view).setBackgroundColor(Color.LTGRAY)

        requireView().findViewById<Button>(R.id.retry_btn).setOnClickListener {
            showPdf()
        }
        showPdf()
    }

    private fun showPdf() {
        when {
            pdfFilePath != null -> {
                val localFile = File(pdfFilePath!!)
                displayFromFile(localFile)
            }
            else -> {
                // With no arguments or no URL, nothing loads and the layout stays as inflated.
                arguments?.apply {
                    val pdfUrl = getString("app_pdf_url")
                    if (pdfUrl != null) {
                        loadPdfFile(pdfUrl)
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // State is saved only once a file is known. Before that, recreation fetches from the URL
        // again, starting at page 0.
        if (pdfFilePath != null) {
            outState.apply {
                putString("pdf_file_path", pdfFilePath)
                putInt("app_pdf_page", pageNumber)
            }
        }
    }

    private fun loadPdfFile(pdfUrl: String) {
        // Hides the viewer and the empty view and shows the progress bar until getLocalPath
        // succeeds or fails.
        requireView().findViewById<PDFView>(R.id.pdf_view).setVisbility(false)
        requireView().findViewById<ContentLoadingProgressBar>(R.id.content_progress).show()
        requireView().findViewById<LinearLayout>(R.id.empty_view).setVisbility(false)
        compositeDisposable.add(
                getLocalPath(pdfUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            reportLoaded(it)
                        }, {
                            showError(it)
                        })
        )
    }

    private fun reportLoaded(file: File) {
        // Remembering the path lets retry and recreation skip getLocalPath.
        pdfFilePath = file.path
        displayFromFile(file)
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        pageNumber = page
    }

    /**
     * Runs through onLoad(this) once the document opens. It logs the metadata as one line joined
     * with ", ", for example "title = X, author = Y, ...".
     */
    override fun loadComplete(nbPages: Int) {
        val pdfDocMeta = requireView().findViewById<PDFView>(R.id.pdf_view).documentMeta
        Timber.d(mutableListOf<String>().apply {
            add("title = " + pdfDocMeta.title)
            add("author = " + pdfDocMeta.author)
            add("subject = " + pdfDocMeta.subject)
            add("keywords = " + pdfDocMeta.keywords)
            add("creator = " + pdfDocMeta.creator)
            add("producer = " + pdfDocMeta.producer)
            add("creationDate = " + pdfDocMeta.creationDate)
            add("modDate = " + pdfDocMeta.modDate)
        }.joinToString())
    }

    /**
     * Only logs and shows a snack bar with the page index as received; the viewer is not hidden
     * here.
     */
    override fun onPageError(page: Int, error: Throwable) {
        val msg = "Cannot load page $page"
        Timber.e(error, msg)
        requireView().findViewById<FrameLayout>(R.id.pdf_container)
                .showSnackBar(msg, Snackbar.LENGTH_LONG)
    }

    /**
     * Switches the layout to the viewer and builds a fresh load. onPageChange, onLoad and
     * onPageError route back to this fragment's listener methods, and pageNumber picks the
     * starting page.
     */
    private fun displayFromFile(file: File) {
        requireView().findViewById<PDFView>(R.id.pdf_view).setVisbility(true)
        requireView().findViewById<ContentLoadingProgressBar>(R.id.content_progress).hide()
        requireView().findViewById<LinearLayout>(R.id.empty_view).setVisbility(false)
        requireView().findViewById<PDFView>(R.id.pdf_view)
                .fromFile(file)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(DefaultScrollHandle(context))
                .spacing(10) // in dp
                .onPageError(this)
                .load()
    }

    /**
     * The text depends on the network state when the error happens, not on the kind of exception:
     * offline text when not connected, the general report error otherwise.
     */
    private fun showError(throwable: Throwable) {
        Timber.e(throwable)
        requireView().findViewById<PDFView>(R.id.pdf_view).setVisbility(false)
        requireView().findViewById<ContentLoadingProgressBar>(R.id.content_progress).hide()
        requireView().findViewById<LinearLayout>(R.id.empty_view).setVisbility(true)
        if (!Utils.isNetworkConnected()) {
            requireView().findViewById<TextView>(R.id.empty_text)
                    .setText(R.string.you_are_offline)
        } else {
            requireView().findViewById<TextView>(R.id.empty_text)
                    .setText(R.string.report_error_message)
        }
    }

    private fun getLocalPath(pdfUrl: String): Single<File> {
        return Single.create { emitter: SingleEmitter<File> ->
            try {
                val file = if (pdfUrl.startsWith("file://")) {
                    File(Uri.parse(pdfUrl).path)
                } else {
                    val storage = InternalStorageProvider.getInstance().appStorage
                    storage.reports().newCachedFile(pdfUrl, "pdf", 2).apply {
                        if (!exists()) {
                            FileDownloader.download(pdfUrl, this)
                        }
                    }
                }
                // Skips emitting once disposed, since an emission after disposal would go to
                // RxJava's global error handler instead of this subscriber.
                if (!emitter.isDisposed) {
                    emitter.onSuccess(file)
                }
            } catch (t: Exception) {
                if (!emitter.isDisposed) {
                    emitter.onError(t)
                }
            }
        }
    }

    companion object {

        /**
         * The URL is stored in the arguments, which the fragment manager keeps across recreation,
         * so showPdf can read it again.
         */
        fun newInstance(pdfUrl: String): PDFViewFragment {
            val args = Bundle().apply {
                putString("app_pdf_url", pdfUrl)
            }
            return PDFViewFragment().apply {
                arguments = args
            }
        }
    }
}
