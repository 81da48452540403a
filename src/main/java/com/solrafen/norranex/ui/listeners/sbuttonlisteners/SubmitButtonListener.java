/*
 * Submits the form that owns a submit button, and does nothing unless the parent view is a
 * FormPresenterBase. In general mode it calls the presenter's plain formSubmit. Otherwise, for a
 * UniversalForm only, it builds a single submitByDatasource FormAction and passes it to
 * formSubmit. That action carries the button's custom command and the data source id of the parent
 * table control. Outside general mode on any other presenter control, the click has no effect.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.SubmitButton;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;

import java.util.ArrayList;
import java.util.List;

public class SubmitButtonListener implements Executor {

    private SubmitButton control;
    private SView parentView;

    public SubmitButtonListener(SubmitButton control, SView parentView) {
        this.control = control;
        this.parentView = parentView;
    }

    @Override
    public void execute() {
        if (parentView instanceof FormPresenterBase) {
            FormPresenterBase parentPresenter = (FormPresenterBase) parentView;

            if (control.isGeneralMode()) {
                parentPresenter.formSubmit();
            } else if (parentPresenter.getControl() instanceof UniversalForm) {

                UniversalForm universalForm = (UniversalForm) parentPresenter.getControl();
                // The presenter's parent control id is taken to be the table that holds this form
                // and is resolved through the app config.
                String tableId = parentPresenter.getParentControlId();
                Control parentControl = GlobalApplication.getInstance().getAppConfig().getControlById(tableId);
                // If the parent control is missing or is not an AdvancedControl, -1 is used as the
                // data source id.
                int tableDataSourceId = parentControl instanceof AdvancedControl ? ((AdvancedControl) parentControl).getDataSourceId() : -1;
                List<FormAction> formActions = new ArrayList<>();
                FormAction submitAction = new FormAction("submitByDatasource");
                submitAction.setCommand(control.getCustomCommand());
                submitAction.setDataSourceId(tableDataSourceId);
                formActions.add(submitAction);
                parentPresenter.formSubmit(formActions);
            }
        }

    }
}
