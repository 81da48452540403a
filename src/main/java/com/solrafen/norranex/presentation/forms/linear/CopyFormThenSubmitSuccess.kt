/*
 * Runs when copying a form before submitting succeeds. It hides the progress dialog, then reads
 * the application-wide config rather than the callback argument. It moves the presenter to the
 * copied app's first tab and submits. Both form fields are set before formSubmit so the submit
 * uses the new control id.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.app.ProgressDialog
import com.solrafen.norranex.common.GlobalApplication
import com.solrafen.norranex.config.Config

class CopyFormThenSubmitSuccess(val dialog: ProgressDialog,
                                val presenter: NorranexFormPresenterBase) : (Config?) -> Unit {
    override operator fun invoke(config: Config?) {
        dialog.hide()
        val copiedConfig = GlobalApplication.getInstance().appConfig
        // Point the form at the first tab of the copied app before submitting
        presenter.formControl =
                GlobalApplication.getInstance().appConfig?.getControlById(copiedConfig!!.tabs[0].controlId)
        // The form value is retargeted to the same first-tab control id, so the submitted value
        // matches formControl.
        presenter.formValue?.controlId = copiedConfig!!.tabs[0].controlId
        presenter.formSubmit()
    }
}
