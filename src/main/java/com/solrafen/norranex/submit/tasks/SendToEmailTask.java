/*
 * Submit task that takes all its behaviour from SubmitTaskBase, except that it answers false to
 * needRunListOperation.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;

public class SendToEmailTask extends SubmitTaskBase {

    public SendToEmailTask(UniversalForm formControl, FormAction action, SFormValue formValue,
            FormSubmitTaskRecord.UserChosenReportType userChosenReportType, SubmitInfoRecord submitInfo, String formRequestId) {
        super(formControl, action, formValue, userChosenReportType, submitInfo, formRequestId);
    }

    /**
     * SubmitTaskBase reads this flag, and for this task it is always false.
     */
    @Override
    protected boolean needRunListOperation() {
        return false;
    }

}
