/*
 * A submit task that passes all its inputs unchanged to SubmitTaskBase. It differs from the base
 * only by answering true when asked whether a list operation should run.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;

public class SubmitFormTask extends SubmitTaskBase {

    public SubmitFormTask(final UniversalForm formControl,
                          final FormAction formSubmit,
                          final SFormValue formValue,
                          final FormSubmitTaskRecord.UserChosenReportType reportType,
                          final SubmitInfoRecord submitInfo,
                          final String formRequestId) {
        super(formControl, formSubmit, formValue, reportType, submitInfo, formRequestId);
    }

    /**
     * Returning true makes SubmitTaskBase perform its list operation for this task.
     */
    @Override
    protected boolean needRunListOperation() {
        return true;
    }

}
