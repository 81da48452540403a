/*
 * Abstract base for a submit unit: it holds the form value given at construction and hands out the
 * shared network requestor; subclasses supply run.
 */
package com.solrafen.norranex.submit.tasks;

import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.network.NewNorranexRequestor;

public abstract class SubmitTask {

    private SFormValue formValue;

    public SubmitTask(SFormValue formValue) {
        this.formValue = formValue;
    }

    public abstract void run();

    protected SFormValue getFormValue() {
        return formValue;
    }

    public NewNorranexRequestor getRequestor() {
        return NewNorranexRequestor.getSharedInstance();
    }

}
