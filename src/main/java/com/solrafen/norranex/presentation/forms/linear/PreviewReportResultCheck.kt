/*
 * Gates a preview step on the action result. A successful result passes through unchanged, and a
 * failure is thrown so it reaches the stream's error path.
 */
package com.solrafen.norranex.presentation.forms.linear

import com.solrafen.norranex.submit.actionResult.ActionResult
import com.solrafen.norranex.submit.actionResult.NetworkErrorActionResult

object PreviewReportResultCheck : (ActionResult) -> ActionResult {
    override fun invoke(actionResult: ActionResult): ActionResult {
        return if (actionResult is NetworkErrorActionResult) {
            // A network error rethrows its own exception. Any other failure becomes a generic
            // RuntimeException.
            throw actionResult.exception
        } else if (!actionResult.isSuccess) {
            throw RuntimeException("Cannot upload files")
        } else {
            actionResult
        }
    }
}
