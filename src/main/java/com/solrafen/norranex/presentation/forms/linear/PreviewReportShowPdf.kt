/*
 * Dismisses the progress dialog and opens the returned report URL in the PDF viewer. An empty URL
 * only dismisses the dialog.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.app.ProgressDialog
import com.solrafen.norranex.datalayer.remote.responses.PreviewReportResponse
import com.solrafen.norranex.presentation.pdf.PDFViewActivity

class PreviewReportShowPdf(val dialog: ProgressDialog, val presenter: NorranexFormPresenterBase) : (PreviewReportResponse?) -> Unit {
    override fun invoke(previewReportResponse: PreviewReportResponse?) {
        dialog.dismiss()
        // A null response throws here, after the dialog has already been dismissed.
        val downloadUrl = previewReportResponse!!.response.report.reportUrl
        if (downloadUrl.isNotEmpty()) {
            PDFViewActivity.intentFor(presenter.context!!,
                    downloadUrl, "")
                    .apply { presenter.context?.startActivity(this) }
        }
    }
}
