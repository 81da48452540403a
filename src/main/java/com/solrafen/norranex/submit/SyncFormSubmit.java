/*
 * Runs one submission attempt on the calling thread and records which actions still need another
 * try. submit() runs the prepare tasks unless the data is already prepared, then builds the submit
 * tasks and runs them in order. Each task result is collected into the list that getResults()
 * returns, and results build up on the instance across calls. Afterwards it narrows the data's
 * actions to the tasks that did not succeed and sets the finished flag, which tells the caller
 * whether the data must be kept for a retry.
 */
package com.solrafen.norranex.submit;

import com.google.common.collect.FluentIterable;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.database.orm.SubmitInfoRecord;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.submit.actionResult.UploadFilesActionResult;
import com.solrafen.norranex.submit.tasks.FormSubmitTask;
import com.solrafen.norranex.submit.tasks.PrepareTask;
import com.solrafen.norranex.submit.tasks.SubmitTasksFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncFormSubmit {
    private final List<ActionResult> results;

    public SyncFormSubmit() {
        this.results = new ArrayList();
    }

    /**
     * Stops at the first prepare task that reports an error and returns that error; null means
     * every task passed.
     */
    private ActionResult executePrepareTasks(SubmitFormData formData, boolean isOnline) {
        SFormValue formValue = formData.getFormValue();
        List actions = formData.getActions();
        SubmitInfoRecord submitInfo = formData.getSubmitInfo();

        List tasks = SubmitTasksFactory.createPrepareTasks(formValue, actions, submitInfo,
                isOnline);

        for (PrepareTask task : (List<PrepareTask>) tasks) {
            task.run();
            ActionResult errorActionResult = task.getErrorActionResult();
            if (errorActionResult != null) {
                return errorActionResult;
            }
        }
        return null;
    }

    /**
     * Returns the tasks that did not succeed, in order, including any that never ran. Offline, the
     * loop stops at the first task that cannot run offline. A failed task whose result asks to
     * fail the following ones also stops it. Example: tasks A, B and C run offline, and B cannot
     * run offline. A runs and succeeds, the loop breaks at B, and B and C are returned.
     */
    private List executeSubmitTasks(SubmitFormData formData, boolean isOnline) {
        List tasks = SubmitTasksFactory.createSubmitTasks(formData);

        if (tasks.isEmpty()) {
            return tasks;
        } else {
            List passedByTasks = new ArrayList();
            for (Iterator iterator = tasks.iterator(); iterator.hasNext(); ) {
                FormSubmitTask task = (FormSubmitTask) iterator.next();
                if (!isOnline && !task.canRunOffline()) {
                    break;
                }
                task.run();
                ActionResult result = task.getResult();
                if (result != null) {
                    results.add(result);
                }
                if (task.isSuccessfullyFinished()) {
                    passedByTasks.add(task);
                } else {
                    if (result != null && result.failNextOnError()) {
                        break;
                    }
                }
            }

            tasks.removeAll(passedByTasks);
            return tasks;
        }
    }

    private List getUnsuccessfulActions(List unfinishedTasks) {
        List actions = new ArrayList();
        if (!unfinishedTasks.isEmpty()) {
            for (FormSubmitTask task : (List<FormSubmitTask>) unfinishedTasks) {
                actions.add(task.getAction());
            }
        }
        return actions;
    }

    /**
     * Any non-null result marked not recoverable blocks a retry of the remaining actions. This
     * includes a prepare error added earlier, since both kinds of result go into the same list.
     */
    private boolean hasUnrecoverableError(List results) {
        return FluentIterable.from((List<ActionResult>) results).anyMatch(actionResult -> {
            if (actionResult != null && !actionResult.isRecoverableAfterError()) {
                return true;
            }
            return false;
        });
    }

    /**
     * These action types are one-shot: a submission containing any of them starts out finished, so
     * it is not kept for a retry.
     */
    private static boolean neverTryAgainIfError(List actions) {
        for (FormAction action : (List<FormAction>) actions) {
            String type = action.getActionType();
            if ("submitLogin".equals(type) || "submitSignUp".equals(type)
                    || "submitPayment".equals(type)) {
                return true;
            }
        }
        return false;
    }

    public List<ActionResult> getResults() {
        return this.results;
    }

    public void submit(SubmitFormData formData, boolean isOnline) {
        boolean finished = neverTryAgainIfError(formData.getActions());

        // A prepare error from file uploads always leaves the data unfinished, even for one-shot
        // actions. Any other prepare error ends the attempt as finished for one-shot actions;
        // otherwise it falls through to the submit tasks.
        if (!formData.isSuccessfullyPrepared()) {
            ActionResult prepareError = executePrepareTasks(formData, isOnline);
            if (prepareError == null) {
                formData.setSuccessfullyPrepared(isOnline);
            } else {
                results.add(prepareError);
                if (prepareError instanceof UploadFilesActionResult) {
                    // failed uploads leave the form unfinished so it can be retried later
                    finished = false;
                    formData.setFinished(finished);
                    return;
                }
                if (finished) {
                    formData.setFinished(finished);
                    return;
                }
            }
        }
        List unsuccessfulTasks = executeSubmitTasks(formData, isOnline);
        List results = getResults();
        boolean empty;
        // Actions are narrowed only when unfinished tasks remain and no result is unrecoverable.
        // The new list then has one action per task and is never empty, so finished keeps the
        // one-shot value; in every other case finished becomes true. Example: one of three tasks
        // fails with a recoverable result and there is no one-shot action. The actions shrink to
        // that one task's action, and finished stays false.
        if (!unsuccessfulTasks.isEmpty() && !hasUnrecoverableError(results)) {
            formData.setActions(getUnsuccessfulActions(unsuccessfulTasks));
            empty = formData.getActions().isEmpty();
        } else {
            empty = true;
        }
        finished |= empty;

        formData.setFinished(finished);
    }
}
