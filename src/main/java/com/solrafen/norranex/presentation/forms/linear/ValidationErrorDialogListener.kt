/*
 * Runs the supplied navigate-to-mistake action when the validation error dialog is clicked.
 */
package com.solrafen.norranex.presentation.forms.linear

class ValidationErrorDialogListener(val navigateToMistake: Runnable) : NorranexFormPresenterBase.DialogListener {
    override fun onClick() {
        navigateToMistake.run()
    }
}
