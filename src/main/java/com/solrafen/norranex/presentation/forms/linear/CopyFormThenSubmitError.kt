/*
 * Hides the progress dialog and logs the throwable when copying a form before submitting fails.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.app.ProgressDialog
import timber.log.Timber

class CopyFormThenSubmitError(val dialog: ProgressDialog) : (Throwable?) -> Unit {
    override operator fun invoke(throwable: Throwable?) {
        dialog.hide()
        Timber.e(throwable)
    }
}
