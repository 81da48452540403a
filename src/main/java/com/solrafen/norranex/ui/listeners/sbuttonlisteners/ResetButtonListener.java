/*
 * Resets the enclosing form when the parent is a form presenter, calling reset(true) before
 * resetSavedData. With any other parent the tap does nothing.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;

public class ResetButtonListener implements Executor {

    private SView parentView;

    public ResetButtonListener(SView parentView) {
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        if (parentView instanceof FormPresenterBase) {
            ((FormPresenterBase) parentView).reset(true);
            ((FormPresenterBase) parentView).resetSavedData();
        }
    }
}
