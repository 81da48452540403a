/*
 * Sets up a form presenter from the navigation arguments Bundle given to the form fragment. Both
 * public entry points first resolve the form value, either the app form manager's current value or
 * a new one for "controlId". They look up its control in the Config, set the value's mode and give
 * the presenter its view, type and parent control id. initNewState then builds a
 * FormBehaviourConfig from the navigation direction, the source and target actions and any
 * returned nested-form result. It may load a state passed in the arguments, runs the behaviour and
 * sets the value last. restoreState only loads the given saved state and sets the value.
 */
package com.solrafen.norranex.ui.fragments;

import android.content.Context;
import android.os.Bundle;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.navigation.Direction;
import com.solrafen.norranex.navigation.NavigationAction;
import com.solrafen.norranex.ui.view.form.FormBehaviourConfig;
import com.solrafen.norranex.ui.view.form.FormPresenterBase;
import com.solrafen.norranex.ui.view.form.FormPresenterState;
import com.solrafen.norranex.ui.view.form.FormResult;
import com.solrafen.norranex.ui.view.form.FormValueDatabaseInteractor;

import java.io.Serializable;

public class FormFragmentHelper {
    /**
     * Only read, through keys such as "action_from", "action_to", "navigationDirection",
     * "formResult" and "controlId".
     */
    private final Bundle arguments;

    public FormFragmentHelper(final Bundle arguments) {
        this.arguments = arguments;
    }

    /**
     * The data source's submission type sets the mode: ADD gives add mode, UPDATE gives edit mode,
     * and any other type or a missing data source gives the default. Controls that are not a
     * UniversalForm keep their mode.
     */
    private void applyFormMode(SFormValue value, Control control, NavigationAction navigationAction) {
        // keep existing formValue which is initialized for dynamic 'Add or Edit' tables
        if (navigationAction != NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT
                && control instanceof UniversalForm) {
            // mode: 0 - default, 1 - add, 2 - update
            int mode = SFormValue.MODE_DEFAULT;
            UniversalForm uControl = (UniversalForm) control;
            FormAction dataSourceAction = uControl.getDataSourceAction();
            if (dataSourceAction != null) {
                switch (dataSourceAction.getSubmissionType()) {
                    case ADD:
                        mode = SFormValue.MODE_ADD;
                        break;
                    case UPDATE:
                        mode = SFormValue.MODE_EDIT;
                        break;
                    default:
                        mode = SFormValue.MODE_DEFAULT;
                        break;
                }
            }
            value.setMode(mode);
        }
    }

    /**
     * Flags depend on direction and actions. For example, going backward from DEFAULT gives
     * refresh on, load off and default calculation off; going forward from DEFAULT to a plain form
     * turns refresh, load and default calculation on.
     */
    private FormBehaviourConfig getFormBehaviourConfig(int mode) {
        // all behaviors for form based on its current state
        FormBehaviourConfig result = new FormBehaviourConfig();

        NavigationAction navigationFrom =
                (NavigationAction) arguments.get("action_from");
        NavigationAction navigationTo =
                (NavigationAction) arguments.get("action_to");
        Direction navigationDirection =
                (Direction) arguments.getSerializable("navigationDirection");

        // backward should refresh all controls
        result.needRefreshManualControls =
                navigationDirection == Direction.BACKWARD || navigationFrom == NavigationAction.DEFAULT
                || navigationFrom == NavigationAction.ADVANCED_CONTROL_ENTER_DETAIL_VIEW;
        // Loading is skipped on backward navigation unless it came from a navigation button, and
        // always skipped when the target is FROM_EXTERNAL_APP.
        result.needLoad =
                (navigationDirection != Direction.BACKWARD || navigationFrom == NavigationAction.NAVIGATION_BUTTON_CLICK)
                        && navigationTo != NavigationAction.FROM_EXTERNAL_APP;
        // Defaults are not recalculated for a table row being edited, for the table edit form or
        // when going back, so values already present are not overwritten.
        result.needCalcDefault = !(navigationTo == NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT
                && mode == SFormValue.MODE_EDIT)
                && navigationTo != NavigationAction.ENTER_TABLE_EDIT_FORM
                && navigationDirection != Direction.BACKWARD;
        // for table edit form we should save initial form state to properly reset values
        result.needSaveInitialState = navigationTo == NavigationAction.ENTER_TABLE_EDIT_FORM;

        // A nested form returns its SFormValue directly. If that lookup gives null, the value is
        // read from an embedded form's Bundle under "control_value_key", and it may still be null.
        if (arguments.containsKey("formResult")) {
            //result from nested form
            SFormValue formResultValue =
                    (SFormValue) arguments.getSerializable("formResult");
            if (formResultValue == null) {
                //result from embedded form
                Bundle formResultBundle = arguments.getBundle("formResult");
                if (formResultBundle != null)
                    formResultValue = (SFormValue) formResultBundle.getSerializable("control_value_key");
            }
            Bundle returnedStartArguments = arguments.getBundle("returned_start_arguments");

            FormResult formResult = new FormResult(formResultValue, navigationFrom);
            if (returnedStartArguments != null) {
                if (returnedStartArguments.containsKey("table_id")) {
                    formResult.tableId = returnedStartArguments.getString("table_id");
                }
                // A missing "position" becomes -1, while table and parent ids stay unset when
                // missing.
                formResult.position = returnedStartArguments.containsKey("position")
                        ? returnedStartArguments.getInt("position") : -1;
                if (returnedStartArguments.containsKey("parentControlId")) {
                    formResult.parentControlId =
                            returnedStartArguments.getString("parentControlId");
                }
            }
            // Result processing is requested only when "formResult" is present in the arguments.
            result.needProcessResult(formResult);
        }

        return result;
    }

    /**
     * Returns 1 for ADVANCED_CONTROL_ADD_OR_EDIT, 2 for ADVANCED_CONTROL_ENTER_DETAIL_VIEW, and 0
     * for any other target or a missing "action_to".
     */
    private int getFormType() {
        // type: 0 - regular, 1 - table form, 2 - detail form
        int result = 0;
        NavigationAction actionTo = (NavigationAction) arguments.get("action_to");
        if (actionTo != null) {
            switch (actionTo) {
                case ADVANCED_CONTROL_ADD_OR_EDIT:
                    result = 1;
                    break;
                case ADVANCED_CONTROL_ENTER_DETAIL_VIEW:
                    result = 2;
                    break;
                default:
            }
        }

        return result;
    }

    /**
     * The parent id is read only from a nested "launch_arguments" Bundle; otherwise null is
     * returned, and the presenter is then not given one.
     */
    private String getParentControlId() {
        String parentControlId = null;

        if (arguments.containsKey("launch_arguments")) {
            Bundle launchArguments = arguments.getBundle("launch_arguments");
            if (launchArguments != null && launchArguments.containsKey("parentControlId")) {
                parentControlId = launchArguments.getString("parentControlId");
            }
        }

        return parentControlId;
    }

    /**
     * A state passed in the arguments under the same key that the fragment uses for its instance
     * state.
     */
    private FormPresenterState getState() {
        return (FormPresenterState) arguments.getSerializable("mainSaveState");
    }

    private SFormValue initFormView(FormPresenterBase formPresenter, Config config,
                                    Context context) {
        // The form manager's current value takes priority; a new value for "controlId" is made
        // only when there is none.
        SFormValue value = (SFormValue) GlobalApplication.getInstance().getAppFormManager().getCurrentValue();
        if (value == null) {
            String controlId = arguments.getString("controlId");
            value = new SFormValue(controlId);
        }

        String vcId = value.getControlId();
        Control vc = config.getControlById(vcId);

        NavigationAction navigationTo =
                (NavigationAction) arguments.get("action_to");
        applyFormMode(value, vc, navigationTo);

        // The control is given to the presenter before its type and parent id are set.
        formPresenter.initView(vc, new FormValueDatabaseInteractor(context.getApplicationContext()));

        // as soon as control is not dependent to state we can setup rest from here
        formPresenter.setType(getFormType());
        String parentControlId = getParentControlId();
        if (parentControlId != null) {
            formPresenter.setParentControlId(parentControlId);
        }

        return value;
    }

    public void initNewState(FormPresenterBase formPresenter, Config config, Context context) {
        SFormValue value = initFormView(formPresenter, config, context);
        // The mode read here has already been set by applyFormMode, so the behaviour flags see the
        // form's add or edit mode.
        int mode = value.getMode();
        FormBehaviourConfig behaviourConfig = getFormBehaviourConfig(mode);
        FormPresenterState state = getState();
        if (state != null) {
            // A passed state is loaded before the behaviour runs, and the value is set after it.
            formPresenter.loadState(state);
        }

        formPresenter.setBehaviourConfig(behaviourConfig);
        formPresenter.performBehaviour();
        formPresenter.setValue(value);
    }

    public void restoreState(FormPresenterBase formPresenter, Config config,
                             Serializable formPresenterState, Context context) {
        // No behaviour config is built here, so a restored form does not reload, recalculate
        // defaults or process results again; it only loads the saved state.
        SFormValue value = initFormView(formPresenter, config, context);

        formPresenter.loadState(formPresenterState);
        formPresenter.setValue(value);
    }
}
