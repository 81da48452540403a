/*
 * Runs one form submission off the main thread and reports its progress to a single
 * SubmissionListener. submit() fires the started event; runSubmission() then builds a
 * SubmitFormData from a clone of the form value and the cleaned action list and runs it through
 * SyncFormSubmit on an io thread. If that run did not finish, the data is saved to the outgoing
 * store. The result comes back on the main thread, where an optional report is shown and
 * FormSubmitResultsHandler processes the action results; its onHandled and onError callbacks
 * become the finished and error events. After destroy() the subscription is dropped and no events
 * are delivered unless a listener is set again.
 */
package com.solrafen.norranex.submit;

import android.content.Context;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.submit.handlers.VisibleReportHandler;
import com.solrafen.norranex.ui.activities.FormSubmitResultsHandler;
import com.solrafen.norranex.utils.SubmitUtils;
import com.solrafen.norranex.utils.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SimpleSubmitter implements Submitter, FormSubmitResultsHandler.HandleListener {
    private final UniversalForm universalForm;
    private final SFormValue formValue;
    private final List formActions;
    /**
     * Holds every submission subscription so destroy() can cancel them together.
     */
    private final CompositeDisposable compositeDisposable;
    private final boolean isOnline;

    private final Context context;
    private final FormSubmitTaskRecord.UserChosenReportType reportType;

    private SubmissionListener submissionListener;

    public SimpleSubmitter(Context context, UniversalForm universalForm, SFormValue formValue,
            List formActions, boolean isOnline,
            FormSubmitTaskRecord.UserChosenReportType reportType) {
        this.context = context;
        this.universalForm = universalForm;
        this.formValue = formValue;
        this.formActions = formActions;
        this.isOnline = isOnline;
        this.reportType = reportType;

        this.compositeDisposable = new CompositeDisposable();
    }

    /**
     * Each fire method does nothing when no listener is set, which is also the case after
     * destroy().
     */
    private void fireSubmissionError(Throwable e) {
        if (submissionListener != null) {
            submissionListener.onSubmissionError(e);
        }
    }

    private void fireSubmissionFinished() {
        if (submissionListener != null) {
            submissionListener.onSubmissionFinished();
        }
    }

    private void fireSubmissionStarted() {
        if (submissionListener != null) {
            submissionListener.onSubmissionStarted();
        }
    }

    /**
     * A report exists only for online submissions, so offline runs go straight to
     * FormSubmitResultsHandler, which calls back onHandled or onError on this object.
     */
    private void handlingResults(SubmitterResult submitterResult) {
        Report report = submitterResult.getReport();
        if (report != null) {
            VisibleReportHandler reportHandler = new VisibleReportHandler(context, report);
            reportHandler.handleResults(submitterResult.getActionResults());
        }

        FormSubmitResultsHandler handler = new FormSubmitResultsHandler(context,
                submitterResult.isShowMessages(), submitterResult.getSuccessfulSubmitMessage(),
                isOnline);
        handler.setHandleListener(this);
        handler.handle(submitterResult.getActionResults());
    }

    /**
     * True only when the form names a choice control and that control's value is a checked
     * SBooleanValue. A blank id, a missing value or a non-boolean value all give false.
     */
    private boolean isInputSelected(UniversalForm universalForm, SFormValue formValue) {
        String booleanInputForChoiceId = universalForm.getBooleanInputForChoiceId();
        if (StringUtils.isNotBlank(booleanInputForChoiceId)) {
            SValue valueByControlId = formValue.getValueByControlId(booleanInputForChoiceId);
            if (valueByControlId instanceof SBooleanValue) {
                return ((SBooleanValue) valueByControlId).isChecked();
            }
        }
        return false;
    }

    private Single runSubmission() {
        // The whole body runs on the subscribing thread, which submit() sets to the io scheduler.
        return Single.create(emitter -> {
            SubmitInfoRecord info = SubmitUtils.getSubmitInfo();
            List actions = SubmitUtils.clearActions(formActions, universalForm, formValue);

            SubmitFormData formData = new SubmitFormData(universalForm);
            formData.setSubmitInfo(info);
            formData.setActions(actions);
            formData.setFormRequestId(Utils.guid());
            // A clone is submitted, so SyncFormSubmit and the outgoing save work on their own copy
            // rather than on this submitter's formValue.
            formData.setFormValue(formValue.clone(formValue.getControlId()));
            formData.setReportType(reportType);

            SyncFormSubmit submit = new SyncFormSubmit();
            // The finally block saves unfinished data even when submit throws, so the form reaches
            // the outgoing store before the error reaches the subscriber's error handler.
            try {
                submit.submit(formData, isOnline);
            } finally {
                if (!formData.isFinished()) {
                    saveInDatabase(formData);
                }
            }

            List results = submit.getResults();

            // The unfinished count is refreshed only when submit info exists, and only after any
            // save above.
            if (info != null) {
                SubmitUtils.updateUnfinishedCount(context, info.getAppDbId(), info.getBranch());
            }

            Report report = null;
            if (isOnline) {
                report = new Report();
                report.formName = universalForm.getTitle();
                report.sharingMode = universalForm.getFormReportSharingMode();
                report.reportDialogTitle = universalForm.getReportDialogText();
                report.isInputSelected = isInputSelected(universalForm, formValue);

            }

            SubmitterResult submitterResult = new SubmitterResult(results, report,
                    universalForm.isShowMessages(), universalForm.getSuccessfulSubmitMessage());

            // A disposed subscription, as after destroy(), gets no result, but by this point the
            // submission has already run.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(submitterResult);
            }
        });
    }

    private void saveInDatabase(SubmitFormData formData) {
        Timber.d("saveInDatabase");

        FormSubmitTaskRecord tasks = SubmitUtils.compileSubmitTask(formData);
        SubmitUtils.saveFormToOutgoing(NorranexApplication.getContext(), tasks);
    }

    @Override
    public void destroy() {
        compositeDisposable.clear();
        submissionListener = null;
    }

    @Override
    public void onError(Exception e) {
        fireSubmissionError(e);
    }

    @Override
    public void onHandled() {
        fireSubmissionFinished();
    }

    @Override
    public void setSubmissionListener(SubmissionListener submissionListener) {
        this.submissionListener = submissionListener;
    }

    @Override
    public void submit() {
        fireSubmissionStarted();
        // Errors are logged and turned into the error event, and the results handler is skipped
        // for them.
        Disposable disposable = runSubmission().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                    SubmitterResult submitterResult = (SubmitterResult) o;
                    handlingResults(submitterResult);
                }, throwable -> {
                    Timber.e((Throwable) throwable);
                    fireSubmissionError((Throwable) throwable);
                });
        compositeDisposable.add(disposable);
    }
}
