/*
 * Hides the progress dialog and logs the throwable when copying before a redirect fails.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.app.ProgressDialog
import timber.log.Timber

class CopyThenRedirectError(val dialog: ProgressDialog) : (Throwable?) -> Unit {
    override operator fun invoke(throwable: Throwable?) {
        dialog.hide()
        Timber.e(throwable)
    }
}
