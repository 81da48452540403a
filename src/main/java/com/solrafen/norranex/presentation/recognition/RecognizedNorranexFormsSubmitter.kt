/*
 * Submits a recognized form for email delivery as a PDF and emits the URL of the first PDF report
 * returned. buildSubmitInfo assembles the request, and submit wraps the blocking call in a Single
 * that runs on the subscribing thread.
 */
package com.solrafen.norranex.presentation.recognition

import com.solrafen.norranex.config.FormAction
import com.solrafen.norranex.config.controls.UniversalForm
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.submit.SubmitFormData
import com.solrafen.norranex.submit.SyncFormSubmit
import com.solrafen.norranex.ui.view.SharedReport
import com.solrafen.norranex.utils.SubmitUtils
import com.solrafen.norranex.utils.Utils
import io.reactivex.Single

class RecognizedNorranexFormsSubmitter(private val universalForm: UniversalForm, private val value: SFormValue) {

    /**
     * Each call makes a new request id, so two submits of the same form are separate requests.
     */
    private fun buildSubmitInfo(): SubmitFormData {
        val submitData = SubmitFormData(universalForm)
        submitData.submitInfo = SubmitUtils.getSubmitInfo()
        submitData.actions = arrayListOf(FormAction("email"))
        submitData.formRequestId = Utils.guid()
        submitData.formValue = value.clone(value.controlId)
        submitData.reportType = FormSubmitTaskRecord.UserChosenReportType.PDF
        return submitData
    }

    /**
     * Single.create delivers any exception thrown in this block, including the index error below,
     * to the subscriber as an error.
     */
    fun submit(): Single<String> = Single.create { singleSubscriber ->
        val formSubmit = SyncFormSubmit()
        formSubmit.submit(buildSubmitInfo(), true)
        // Only the first result's reports are read; any other results are ignored.
        val reports: MutableList<SharedReport> = formSubmit.results[0].reports

        val pdfReports = ArrayList<SharedReport>()
        // Non-PDF reports are skipped, so every PDF report is
        // kept.
        for (report in reports) {
            if (SharedReport.Type.PDF != report.type) {
                continue
            }
            pdfReports.add(report)
        }
        // Only the first kept URL is emitted. If no report is a PDF, the list is empty
        // and this index throws.
        singleSubscriber.run { if (!isDisposed) onSuccess(pdfReports[0].url) }
    }
}
