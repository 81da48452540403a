/*
 * Base for submit tasks bound to a FormAction. A subclass's run records its outcome through the
 * protected setters, and callers read getResult and isSuccessfullyFinished afterwards; until set,
 * these return null and false.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.submit.actionResult.ActionResult;

public abstract class FormSubmitTask extends SubmitTask {
    private ActionResult actionResult;
    private FormAction formAction;
    /**
     * Starts false, so a run that never calls setSuccessfullyFinished reads as unsuccessful.
     */
    private boolean isSuccessfullyFinished = false;

    public FormSubmitTask(FormAction formAction, SFormValue formValue) {
        super(formValue);
        this.formAction = formAction;
    }

    public abstract boolean canRunOffline();

    public FormAction getAction() {
        return formAction;
    }

    public ActionResult getResult() {
        return actionResult;
    }

    public boolean isSuccessfullyFinished(){
        return isSuccessfullyFinished;
    }

    protected void setActionResult(ActionResult result) {
        actionResult = result;
    }

    protected void setSuccessfullyFinished(boolean value) {
        isSuccessfullyFinished = value;
    }
}
