/*
 * Builds a full-screen add or edit form at runtime around a card or address list input, reusing
 * that input's child controls as a single page. The constructor stores the input, the submission
 * type and the id, and takes the constraints from the advanced control. Then init creates the
 * frame and the one submission action, each tagged with its own negative data source id. For a
 * CardInput the action is a named card action; for an AddressInput it is built from the advanced
 * control. getDataSourceAction exposes that action, and the form closes after submission.
 */
package com.solrafen.norranex.config.controls.dynamic;

import com.solrafen.norranex.config.AdvancedControlAction;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.controls.AbstractListInput;
import com.solrafen.norranex.config.controls.AddressInput;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.CardInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.ui.view.Constraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Responsible for a wrapper form by adding buttons and setting up a specific
 * way of the data binding on a submission
 */
public class ListInputAddEditForm extends BaseDynamicUniversalForm implements AddEditForm {

    private String controlId;
    /**
     * Filled only by init, with at most one action; it stays empty for inputs other than card or
     * address and after the no-argument constructor.
     */
    private ArrayList<FormAction> actions = new ArrayList<>();
    private List<Control> controls;
    private AbstractListInput control;
    private DataSourceEnums.SubmissionType submissionType;
    private NorranexFrame frame;
    private transient AdvancedControl advancedControl;
    private List<Constraint> constraints;

    /**
     * Leaves every field except actions null; getTitle, getPages and getDataSourceAction need the
     * full constructor.
     */
    public ListInputAddEditForm() {
    }

    public ListInputAddEditForm(Config config, AdvancedControl advancedControl,
            AbstractListInput control,
            DataSourceEnums.SubmissionType submissionType,
            String controlId) {
        this.advancedControl = advancedControl;
        this.control = control;
        this.submissionType = submissionType;
        this.controlId = controlId;
        // advancedControl must be non-null here; its constraints are captured once and not
        // refreshed later.
        this.constraints = advancedControl.getConstraints();
        init(config);
    }

    private void init(Config config) {
        frame = new NorranexFrame(0, 0, -1.0, -1.0);
        controls = control.getControls();
        FormAction action;
        int dataSourceId;
        // Card and address inputs submit to their own pseudo data sources
        if (control instanceof CardInput) {
            // Any submission type other than ADD selects submitEditCard, not only an edit.
            action = new FormAction(submissionType == DataSourceEnums.SubmissionType.ADD ? "submitAddCard" : "submitEditCard");
            action.setSubmissionType(submissionType);
            dataSourceId = -6;
        } else if (control instanceof AddressInput) {
            action = AdvancedControlAction.from(config, advancedControl, submissionType);
            dataSourceId = -4;
        } else {
            // Other list inputs return with actions left empty; frame and controls are already
            // set.
            return;
        }
        action.setDataSourceId(dataSourceId);
        actions.add(action);
    }

    public AbstractListInput getListInputControl() {
        return control;
    }


    @Override
    public UniversalForm.ActionAfterSubmit getActionAfterSubmit() {
        return UniversalForm.ActionAfterSubmit.CLOSE;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    @Override
    public List<FormAction> getActions() {
        return actions;
    }

    @Override
    public boolean isShowClearButton() {
        return true;
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    @Override
    public Control getControl(Config config) {
        return this;
    }

    /**
     * Returns null when the input has no controls; otherwise returns the first child whose id
     * equals uniqueId, locking the list during the scan. uniqueId must be non-null when the list
     * has entries.
     */
    @Override
    public Control getControlByControlId(String uniqueId) {
        if (controls == null) {
            return null;
        }
        synchronized (controls) {
            Control found = null;
            for (Control c : controls) {
                if (uniqueId.equals(c.getControlId())) {
                    found = c;
                }
                if (found != null) {
                    break;
                }
            }
            return found;
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    /**
     * The value 1 makes the inherited getControlView return BUTTON.
     */
    @Override
    public int getControlViewType() {
        return 1;
    }

    @Override
    public String getCtrlGroupId() {
        return null;
    }

    @Override
    public NorranexFrame getFrame() {
        return frame;
    }

    /**
     * Builds a new single page on each call, titled from the list input and holding this form's
     * controls list.
     */
    @Override
    public List<NorranexPage> getPages() {
        return Collections.singletonList(new NorranexPage(getTitle(),controls));
    }

    @Override
    public ButtonTheme getTheme() {
        return null;
    }

    @Override
    public String getTitle() {
        return control.getTitle();
    }

    /**
     * Assumes init added an action: for inputs other than card or address the list is empty, and
     * get(0) throws IndexOutOfBoundsException.
     */
    @Override
    public FormAction getDataSourceAction() {
        return actions.get(0);
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return null;
    }

    @Override
    public boolean isShowSubmitButton() {
        return true;
    }

    @Override
    public boolean isShowMessages() {
        return true;
    }
}
