/*
 * Runs one form submission in the background and hands the outcome back to the UI. submit
 * subscribes to the Single from runSubmission, which builds SubmitFormData from the form, a clone
 * of its value and the prepared actions, sends it with SyncFormSubmit, queues it in the outgoing
 * store when it did not finish, and wraps the action results in a SubmitterResult with a report
 * only when online. On the main thread, FormSubmitResultsHandler processes the results, the
 * listener is told the submission finished, a background sync is scheduled when needed, and PDF
 * reports are opened. destroy disposes the pending subscription and drops the listener.
 */
package com.solrafen.norranex.presentation.forms

import android.content.Context

import com.solrafen.norranex.NorranexApplication
import com.solrafen.norranex.config.FormAction
import com.solrafen.norranex.config.controls.UniversalForm
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord.UserChosenReportType
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord
import com.solrafen.norranex.config.values.SBooleanValue
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.config.values.SValue
import com.solrafen.norranex.presentation.pdf.PDFViewActivity
import com.solrafen.norranex.presentation.util.OfflineSubmitJobService
import com.solrafen.norranex.submit.Report
import com.solrafen.norranex.submit.SubmitFormData
import com.solrafen.norranex.submit.Submitter
import com.solrafen.norranex.submit.SubmitterResult
import com.solrafen.norranex.submit.SyncFormSubmit
import com.solrafen.norranex.submit.actionResult.ActionResult
import com.solrafen.norranex.submit.actionResult.NetworkErrorActionResult
import com.solrafen.norranex.ui.activities.FormSubmitResultsHandler
import com.solrafen.norranex.ui.view.SharedReport
import com.solrafen.norranex.utils.SubmitUtils
import com.solrafen.norranex.utils.Utils

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.apache.commons.lang3.StringUtils

import timber.log.Timber

/**
 * The Norranex forms submit binding
 */
class NorranexFormsSubmitter(
    private val context: Context,
    private val universalForm: UniversalForm,
    private val formValue: SFormValue,
    private val formActions: List<FormAction>?,
    private val isOnline: Boolean,
    private val reportType: UserChosenReportType
) : Submitter, FormSubmitResultsHandler.HandleListener {

    /**
     * Stays null until setSubmissionListener is called, and every notification is skipped while it
     * is null. It should be set before submit() so the start event is not missed.
     */
    private var submissionListener: Submitter.SubmissionListener? = null
    /**
     * Holds the submission subscription so that destroy() can cancel a run that is still in
     * progress.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun setSubmissionListener(submissionListener: Submitter.SubmissionListener) {
        this.submissionListener = submissionListener
    }

    private fun fireSubmissionStarted() {
        submissionListener?.onSubmissionStarted()
    }

    /**
     * Returns true only when the form names a non-blank boolean choice control and the value for
     * that control is a checked SBooleanValue. A blank id, a missing value or any other value type
     * gives false.
     */
    private fun isInputSelected(universalForm: UniversalForm?, formValue: SFormValue): Boolean {
        var isSelected = false
        val choiceControlId = universalForm?.booleanInputForChoiceId
        if (StringUtils.isNotBlank(choiceControlId)) {
            val value: SValue? = formValue.getValueByControlId(choiceControlId)
            if (value != null){
                isSelected = value is SBooleanValue && value.isChecked()
            }
        }
        return isSelected
    }

    /**
     * The work inside Single.create is deferred and runs again on every subscription, so each
     * subscribe performs a new send.
     */
    private fun runSubmission(): Single<SubmitterResult> {
        return Single.create<SubmitterResult> { singleSubscriber ->
            val submitInfo: SubmitInfoRecord? = SubmitUtils.getSubmitInfo()
            val preparedActions = SubmitUtils.clearActions(formActions, universalForm, formValue)
            val formData = SubmitFormData(universalForm)
            formData.submitInfo = submitInfo
            formData.actions = preparedActions
            // Each run gets a fresh request id, so two submissions of the same form are never
            // given the same id.
            formData.formRequestId = Utils.guid()
            formData.formValue = formValue.clone(formValue.controlId)
            formData.reportType = reportType
            val submit = SyncFormSubmit()
            val results: List<ActionResult>?
            try {
                submit.submit(formData, isOnline)
            } finally {
                if (!formData.isFinished) {
                    saveInDatabase(formData)
                }
            }
            results = submit.getResults()

            if (submitInfo != null) {
                // A null appDbId throws here, which fails the Single and reaches onError after the
                // send has already happened.
                SubmitUtils.updateUnfinishedCount(context, submitInfo.appDbId!!, submitInfo.branch)
            }
            // Offline runs carry no report, so the safe calls below skip all report fields and the
            // result holds null.
            val report = if (isOnline) Report() else null
            report?.reportDialogTitle = universalForm.reportDialogText
            report?.formName = universalForm.getTitle()
            report?.sharingMode = universalForm.formReportSharingMode
            report?.isInputSelected = isInputSelected(universalForm, formValue)
            val submitterResult = SubmitterResult(
                results, report, universalForm.isShowMessages(),
                universalForm.successfulSubmitMessage
            )
            // After destroy() has disposed the subscription, the result is dropped rather than
            // delivered.
            if (!singleSubscriber.isDisposed) {
                singleSubscriber.onSuccess(submitterResult)
            }

        }
    }

    /**
     * Stores the submission in the outgoing queue.
     *
     * @param data the submitted form data
     */
    private fun saveInDatabase(data: SubmitFormData?): Unit {
        Timber.d("saveInDatabase")
        val submitTask: FormSubmitTaskRecord? = SubmitUtils.compileSubmitTask(data)
        SubmitUtils.saveFormToOutgoing(NorranexApplication.getContext(), submitTask)
    }

    private fun scheduleSyncSubmit(): Unit {
        OfflineSubmitJobService.scheduleSync(context)
    }


    override fun destroy() {
        compositeDisposable.clear()
        submissionListener = null
    }

    override fun submit() {
        val single: Single<SubmitterResult> = this.runSubmission()
        // doOnSubscribe notifies the listener before the work starts. subscribeOn moves the send
        // and the database work onto the IO scheduler, and observeOn delivers the result on the
        // main thread so it can touch the UI.
        single.doOnSubscribe { disposable -> fireSubmissionStarted() }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<SubmitterResult> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(t: SubmitterResult) {
                    // A new handler is built for each result and uses the same show-messages and
                    // success-message settings as the form.
                    val handler = FormSubmitResultsHandler(
                        context,
                        universalForm.isShowMessages,
                        universalForm.successfulSubmitMessage,
                        isOnline
                    )
                    handler.setHandleListener(this@NorranexFormsSubmitter)
                    handler.handle(t.actionResults)
                    submissionListener?.onSubmissionFinished()
                    // A sync is scheduled when the run was offline, or when any result is a
                    // network error marked offline. For example, an online run with one such
                    // result schedules it. When offline, the results are not inspected at all.
                    if (!isOnline || t.actionResults!!.any { result: ActionResult? ->
                            (result is NetworkErrorActionResult) &&
                                    result.isOffline
                        }) {
                        scheduleSyncSubmit()
                    }
                    // Each action result can open at most one PDF viewer, so two action results
                    // with PDFs start two activities.
                    t.actionResults.forEach { actionResult ->
                        // Only the first PDF report of each action result is opened
                        for (report in actionResult.reports) {
                            if (report.type == SharedReport.Type.PDF) {
                                context.startActivity(
                                    PDFViewActivity.intentFor(
                                        context,
                                        report.url,
                                        report.name
                                    )
                                )
                                break
                            }
                        }
                    }
                }

                // Send failures, database failures and result-building failures all arrive here
                // and go to the listener.
                override fun onError(e: Throwable) {
                    Timber.e(e)
                    submissionListener?.onSubmissionError(e)
                }
            })
    }

    override fun onHandled() {
    }

    override fun onError(exception: Exception?) {
    }


}
