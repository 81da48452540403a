/*
 * Opens the choices dialog of a multiple-choice view when its select button is tapped, after two
 * guards pass. The parent view must be a form presenter, and the control id must resolve in the
 * app config to a MultipleChoiceList. A view that is not an SMultiChoiceView is left alone.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.MultipleChoiceList;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.ui.view.SMultiChoiceView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;

import java.util.List;

import timber.log.Timber;

public class MultichoiceClickListener implements Executor {

    private String controlId;
    private List buttons;
    private SFormValue formValue;
    private SView parentView;
    private SView view;

    public MultichoiceClickListener(String controlId, List buttons, SView parent, SView view, SFormValue formValue) {
        this.controlId = controlId;
        this.parentView = parent;
        this.formValue = formValue;
        this.buttons = buttons;
        this.view = view;
    }

    @Override
    public void execute() {

        if (!(parentView instanceof FormPresenterBase)) {
            Timber.e("Invalid parent view for select button");
            return;
        }

        // A control id unknown to the config also fails this test, because instanceof is false for
        // null.
        if (!(GlobalApplication.getInstance().getAppConfig().getControlById(controlId) instanceof MultipleChoiceList)) {

            return;
        }

        if (view instanceof SMultiChoiceView) {
            ((SMultiChoiceView) view).showChoicesDialog();
        }
    }
}
