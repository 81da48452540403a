/*
 * Dismisses the progress dialog and shows the throwable's message as a long toast.
 */
package com.solrafen.norranex.presentation.forms.linear

import android.app.ProgressDialog
import android.widget.Toast

class PreviewReportShowError(val dialog: ProgressDialog, val presenter: NorranexFormPresenterBase) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        dialog.dismiss()
        Toast.makeText(presenter.context, throwable.message, Toast.LENGTH_LONG).show()
    }
}
