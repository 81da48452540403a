/*
 * When the parent view is a FormPresenterBase, clears the form with formClear(true) and then
 * resets its saved data; any other parent is ignored.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;

public class ClearButtonListener implements Executor {

    private SView parentView;

    public ClearButtonListener(SView parentView) {
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        if (parentView instanceof FormPresenterBase) {
            ((FormPresenterBase)parentView).formClear(true);
            ((FormPresenterBase)parentView).resetSavedData();
        }
    }
}
