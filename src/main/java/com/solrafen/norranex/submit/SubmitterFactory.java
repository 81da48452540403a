/*
 * Lets callers get a Submitter for a form, its value, its actions, a report type and the online
 * flag without naming the concrete class. SimpleSubmitterFactory returns a SimpleSubmitter.
 */
package com.solrafen.norranex.submit;

import android.content.Context;

import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.values.SFormValue;

import java.util.List;

public interface SubmitterFactory {

    Submitter getSubmitter(Context context, UniversalForm universalForm,
            SFormValue formValue, List formActions,
            FormSubmitTaskRecord.UserChosenReportType reportType, boolean isOnline);
}
