/*
 * Base for tasks that prepare a form value before submission; a failed run stores an ActionResult
 * through setErrorActionResult, and a null error result means no failure was recorded.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.submit.actionResult.ActionResult;

public abstract class PrepareTask extends SubmitTask {
    public PrepareTask(SFormValue formValue) {
        super(formValue);
    }

    public ActionResult actionResult;

    public void setErrorActionResult(ActionResult result) {
        this.actionResult = result;
    }

    public ActionResult getErrorActionResult() {
        return actionResult;
    }
}
