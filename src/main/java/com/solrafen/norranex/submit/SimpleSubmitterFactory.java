/*
 * Supplies SimpleSubmitter as the SubmitterFactory, passing every argument through unchanged. Note
 * that isOnline and reportType swap places between the factory signature and the constructor.
 */
package com.solrafen.norranex.submit;

import android.content.Context;

import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord;
import com.solrafen.norranex.config.values.SFormValue;

import java.util.List;

public class SimpleSubmitterFactory implements SubmitterFactory {
    @Override
    public Submitter getSubmitter(Context context, UniversalForm universalForm,
            SFormValue formValue, List formActions,
            FormSubmitTaskRecord.UserChosenReportType reportType, boolean isOnline) {

        return new SimpleSubmitter(context, universalForm, formValue, formActions, isOnline,
                reportType);
    }
}
