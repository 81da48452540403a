/*
 * Builds a NorranexFormsSubmitter for each request.
 */
package com.solrafen.norranex.presentation.forms

import android.content.Context

import com.solrafen.norranex.config.FormAction
import com.solrafen.norranex.config.controls.UniversalForm
import com.solrafen.norranex.config.database.orm.FormSubmitTaskRecord
import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.submit.Submitter
import com.solrafen.norranex.submit.SubmitterFactory

/**
 * The factory that creates submitters for Norranex forms
 */
class NorranexFormsSubmitterFactory : SubmitterFactory {
    override fun getSubmitter(context: Context, universalForm: UniversalForm, value: SFormValue,
                              formActions: MutableList<Any?>,
                              reportType: FormSubmitTaskRecord.UserChosenReportType, isOnline: Boolean
    ): Submitter {
        // Context, form, value and isOnline are passed through. Whatever formActions and
        // reportType the caller gives, each submitter gets a new list holding only a "submit"
        // action and PDF as its report type.
        return NorranexFormsSubmitter(
                context,
                universalForm,
                value,
                arrayListOf(FormAction("submit")),
                isOnline,
                FormSubmitTaskRecord.UserChosenReportType.PDF
        )
    }
}
