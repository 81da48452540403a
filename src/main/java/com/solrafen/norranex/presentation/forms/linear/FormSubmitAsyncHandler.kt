/*
 * Handles the async check made before a form is submitted. Both outcomes first clear the progress
 * indicator. A result of exactly "True" starts the submit, and any other string goes to OAuth
 * first.
 */
package com.solrafen.norranex.presentation.forms.linear

import com.solrafen.norranex.config.FormAction
import com.solrafen.norranex.interfaces.AsyncHandler
import com.solrafen.norranex.utils.Utils

class FormSubmitAsyncHandler(val presenter: NorranexFormPresenterBase,
                             val formActions: List<FormAction>,
                             val oAuthDatasourceId: Int) : AsyncHandler<String> {

    override fun onError(e: Exception) {
        presenter.setProgressIndicator(false)
        presenter.showTooltip(Utils.getLocalString("OAuthUnknownErrorMsg", "Unknown error"))
    }

    override fun onSuccess(result: String) {
        presenter.setProgressIndicator(false)
        // The match is exact and case-sensitive, so "true" or "TRUE" leads to startOAuth.
        if (result == "True") {
            presenter.startSubmit(formActions)
        } else {
            presenter.startOAuth(oAuthDatasourceId, formActions)
        }
    }
}
