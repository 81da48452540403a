/*
 * Prepares a form value's files for the preview report by running the upload task on the calling
 * thread.
 */
package com.solrafen.norranex.presentation.forms.linear

import com.solrafen.norranex.config.values.SFormValue
import com.solrafen.norranex.submit.actionResult.ActionResult
import com.solrafen.norranex.submit.tasks.PrepareUploadFilesTask

class PreviewReportUploadFiles(val appDbId: Int, val userId: Int) : (SFormValue) -> ActionResult {
    override fun invoke(formValue: SFormValue): ActionResult {
        val uploadFilesTask = PrepareUploadFilesTask(formValue, appDbId, userId)
        uploadFilesTask.run()
        // If the task leaves no action result, a successful ActionResult(true) is returned
        // instead.
        return uploadFilesTask.actionResult ?: ActionResult(true)
    }
}
