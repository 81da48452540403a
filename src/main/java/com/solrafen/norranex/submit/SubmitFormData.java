/*
 * Carries one submission's state between the submitters and SyncFormSubmit: the form, its actions,
 * the form value, submit info, request id and report type, plus two progress flags. SyncFormSubmit
 * reads the actions, value and info, and sets the prepared and finished flags. It may also replace
 * the action list with only the actions that still failed. Callers check isFinished afterwards to
 * decide whether the data must be saved for another attempt.
 */
package com.solrafen.norranex.submit;

import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;

import java.util.List;

public class SubmitFormData {
    private final UniversalForm universalForm;

    private List actions;
    private String formRequestId;
    private SFormValue formValue;
    private SubmitInfoRecord submitInfo;
    private FormSubmitTaskRecord.UserChosenReportType reportType;

    /**
     * Starts false. SyncFormSubmit.submit() sets it on every path that returns normally.
     */
    private boolean isFinished;
    /**
     * Set true only after prepare tasks pass while online, so data prepared offline runs its
     * prepare tasks again on the next attempt.
     */
    private boolean isSuccessfullyPrepared;


    public SubmitFormData(UniversalForm universalForm) {
        this.universalForm = universalForm;

        isFinished = false;
    }

    public List getActions() {
        return actions;
    }

    public String getFormRequestId() {
        return formRequestId;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public FormSubmitTaskRecord.UserChosenReportType getReportType() {
        return reportType;
    }

    public SubmitInfoRecord getSubmitInfo() {
        return submitInfo;
    }

    public UniversalForm getUniversalForm() {
        return universalForm;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isSuccessfullyPrepared() {
        return isSuccessfullyPrepared;
    }


    public void setActions(List actions) {
        this.actions = actions;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public void setFormRequestId(String formRequestId) {
        this.formRequestId = formRequestId;
    }

    public void setFormValue(SFormValue formValue) {
        this.formValue = formValue;
    }

    public void setReportType(FormSubmitTaskRecord.UserChosenReportType reportType) {
        this.reportType = reportType;
    }

    public void setSubmitInfo(SubmitInfoRecord submitInfo) {
        this.submitInfo = submitInfo;
    }

    public void setSuccessfullyPrepared(boolean successfullyPrepared) {
        isSuccessfullyPrepared = successfullyPrepared;
    }

}
