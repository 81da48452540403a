/*
 * Runs when copying from a template succeeds. It points the template activity at the new app's
 * database id and saves the current form value as a draft. Then it hides the progress dialog and
 * shows the save-and-use success dialog.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.app.ProgressDialog
import com.norranex.forms.R
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.Config

class CopyThenRedirectSuccess(val templateActivity: LineralFormForTemplateActivity,
                              val presenter: NorranexFormPresenterBase,
                              val dialog: ProgressDialog) : (Config?) -> Unit {
    override operator fun invoke(config: Config?) {
        // This becomes null if the global config or its appDbId is null.
        templateActivity.formId = GlobalApplication.getInstance().appConfig?.appDbId?.toLong()
        val formValue = presenter.formValue
        // With no form value yet, the draft save is skipped, but the success dialog still shows.
        if (formValue != null) {
            templateActivity.insertOrUpdateDraft(formValue, R.string.draft_save_success_message)
        }
        dialog.hide()
        presenter.showSaveAndUseSuccessDialog()
    }
}
