/*
 * Presents an existing form, looked up by id, as a dynamic control whose only action comes from an
 * advanced control. The constructor stores the form id, the advanced control's constraints and a
 * FormAction built from config, control and submission type, but does not resolve the form.
 * getControl(config) must run first: it fills wrappedForm, and most getters simply delegate to it.
 * Sharing, email, popup, message, auto-fill and invisible-mode settings are fixed off, empty or
 * null, and submission is fixed to a full-screen submit that closes afterwards.
 */
package com.solrafen.norranex.config.controls.dynamic;

import com.solrafen.norranex.config.AdvancedControlAction;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.SubmitConfirmationSettings;
import com.solrafen.norranex.config.UserTypeSettings;
import com.solrafen.norranex.config.controls.AdSettings;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.AutoFillSettings;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.Formula;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.SortOption;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.ui.view.Constraint;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdvancedControlCustomForm implements UniversalForm, DynamicControl {

    /**
     * Stays null until getControl resolves it, so any delegating getter called before that throws
     * a NullPointerException.
     */
    private UniversalForm wrappedForm;
    /**
     * Only the four-argument constructor sets this; getControl uses it as the lookup key.
     */
    private String formId;
    /**
     * Taken from the advanced control, not the wrapped form, so getConstraints reports the
     * advanced control's constraints.
     */
    private List<Constraint> constraints;
    /**
     * The single action this wrapper exposes, through both getDataSourceAction and getActions.
     */
    private FormAction formAction;

    public AdvancedControlCustomForm(
            Config config,
            AdvancedControl control,
            String formId,
            DataSourceEnums.SubmissionType submissionType) {
        this.formId = formId;
        this.constraints = control.getConstraints();
        this.formAction = AdvancedControlAction.from(config, control, submissionType);
    }

    /**
     * Leaves every field null, so getActions would then return a one-element list holding null.
     */
    public AdvancedControlCustomForm() {
    }

    // Resolves the wrapped form from the config and returns this wrapper.
    @Override
    public Control getControl(Config config) {
        // The cast throws ClassCastException if the id names a control that is not a
        // UniversalForm. Each call looks the form up again and replaces any earlier one.
        wrappedForm = (UniversalForm) config.getControlById(formId);
        // Returns the wrapper rather than the looked-up form, so callers see the overridden action
        // and fixed settings below.
        return this;
    }

    @Override
    public FormReportSharingMode getFormReportSharingMode() {
        // Kept consistent with isEnableFormReportSharing, which is also fixed to false.
        return FormReportSharingMode.NONE;
    }

    @Override
    public AdSettings getAdSettings() {
        return wrappedForm.getAdSettings();
    }

    @Override
    public AutoFillSettings getAutoFillSettings() {
        // Auto-fill is not carried over from the wrapped form.
        return null;
    }

    @Override
    public int getControlViewType() {
        return 1;
    }

    @Override
    public Collection<Integer> getConnectedDatasources() {
        return wrappedForm.getConnectedDatasources();
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    @Override
    public Control getControlByControlId(String id) {
        return wrappedForm.getControlByControlId(id);
    }

    @Override
    public String getControlId() {
        return wrappedForm.getControlId();
    }

    @Override
    public ControlType getControlType() {
        return wrappedForm.getControlType();
    }

    @Override
    public String getControlTypeConfig() {
        return wrappedForm.getControlTypeConfig();
    }

    @Override
    @Deprecated
    public ControlView getControlView() {
        return wrappedForm.getControlView();
    }

    @Override
    public List<Control> getControls() {
        return wrappedForm.getControls();
    }

    @Override
    public String getCtrlGroupId() {
        return wrappedForm.getCtrlGroupId();
    }

    @Override
    public FormAction getDataSourceAction() {
        // Replaces the wrapped form's data source action with the action built in the constructor.
        return formAction;
    }

    @Override
    public FormAction getEmailAction() {
        // No email action, so getActions lists only formAction.
        return null;
    }

    @Override
    public Formula getEnablingFormula() {
        return wrappedForm.getEnablingFormula();
    }

    @Override
    public boolean isControlContainer() {
        return wrappedForm.isControlContainer();
    }

    @Override
    public Formula getViewingFormula() {
        return wrappedForm.getViewingFormula();
    }

    @Override
    public boolean isViewAsPdf() {
        return wrappedForm.isViewAsPdf();
    }

    @Override
    public boolean isEnableFormReportSharing() {
        // Report sharing is switched off regardless of the wrapped form's setting.
        return false;
    }

    @Override
    public boolean isAutoMoveIfHidden() {
        return wrappedForm.isAutoMoveIfHidden();
    }

    @Override
    public boolean isSharingEnabled() {
        return wrappedForm.isSharingEnabled();
    }

    @Override
    public String getName() {
        return wrappedForm.getName();
    }

    @Override
    public String getTitle() {
        return wrappedForm.getTitle();
    }

    @Override
    public String getImageUrl() {
        return wrappedForm.getImageUrl();
    }

    @Override
    public String getLabel() {
        return wrappedForm.getLabel();
    }

    @Override
    public String getLinkedControlId() {
        return wrappedForm.getLinkedControlId();
    }

    @Override
    public String getTableInputId() {
        return wrappedForm.getTableInputId();
    }

    @Override
    public boolean isPercent() {
        return wrappedForm.isPercent();
    }

    @Override
    public List<NorranexPage> getPages() {
        return wrappedForm.getPages();
    }

    @Override
    public String getCustomFontName() {
        return wrappedForm.getCustomFontName();
    }

    @Override
    public String getCustomFontStyle() {
        return wrappedForm.getCustomFontStyle();
    }

    @Override
    public UserTypeSettings getAllowedUserTypes() {
        return wrappedForm.getAllowedUserTypes();
    }

    @Override
    public boolean isUseInvisibleFormMode() {
        // Invisible form mode is forced off here instead of being read from the wrapped form.
        return false;
    }

    @Override
    public Integer getFreeSubmissionsLimit() {
        return wrappedForm.getFreeSubmissionsLimit();
    }

    @Override
    public String getSubmitStartedMessage() {
        return wrappedForm.getSubmitStartedMessage();
    }

    @Override
    public String getSuccessfulSubmitMessage() {
        return wrappedForm.getSuccessfulSubmitMessage();
    }

    @Override
    public boolean isSubmitButtonOnEachPage() {
        return wrappedForm.isSubmitButtonOnEachPage();
    }

    @Override
    public SubmitConfirmationSettings getPopupSettings() {
        // Together with isShowMessages returning false, no submit confirmation popup or messages
        // come from this wrapper.
        return null;
    }

    @Override
    public boolean isShowMessages() {
        return false;
    }

    @Override
    public String getSubmitButtonLabel() {
        return wrappedForm.getSubmitButtonLabel();
    }

    @Override
    public boolean isShowClearButton() {
        return wrappedForm.isShowClearButton();
    }

    @Override
    public boolean isShowResetButton() {
        return wrappedForm.isShowResetButton();
    }

    @Override
    public boolean isShowSubmitButton() {
        return wrappedForm.isShowSubmitButton();
    }

    @Override
    public ButtonTheme getTheme() {
        return wrappedForm.getTheme();
    }

    @Override
    public int getSubmitButtonType() {
        // The button type is forced to plain submit; the wrapped form's own type is not consulted.
        return SUBMIT_BUTTON_TYPE_SUBMIT;
    }

    @Override
    public ActionAfterSubmit getActionAfterSubmit() {
        // After a submit the view always closes rather than following the wrapped form's setting.
        return ActionAfterSubmit.CLOSE;
    }

    @Override
    public boolean isCalculator() {
        return false;
    }

    @Override
    public FrameType getFrameType() {
        // Fixed full-screen view; setFrameType cannot change it.
        return FrameType.FULLSCREEN_VIEW;
    }

    @Override
    public NorranexFrame getFrame() {
        return wrappedForm.getFrame();
    }

    @Override
    public void setFrameType(FrameType frameType) {
    }

    @Override
    public String getBooleanInputForChoiceId() {
        // Empty string rather than null, so callers can read it without a null check.
        return "";
    }

    @Override
    public String getReportDialogText() {
        // Same empty-string convention as getBooleanInputForChoiceId.
        return "";
    }

    @Override
    public boolean isAllowUserChooseFormat() {
        return false;
    }

    @Override
    public String getPdfTemplate() {
        return wrappedForm.getPdfTemplate();
    }

    @Override
    public Control getWrappedControl() {
        // Returns the wrapped form's own wrapped control, not wrappedForm itself.
        return wrappedForm.getWrappedControl();
    }

    @Override
    public Map<String, ServerSearchConditions> getServerSearchOption() {
        return wrappedForm.getServerSearchOption();
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        // No update filter or server sort options are offered through this wrapper.
        return null;
    }

    @Override
    public List<SortOption> getServerSortOptions() {
        return null;
    }

    @Override
    @Deprecated
    public void setActions(List<FormAction> actions) {
        // Actions are fixed at construction; any attempt to replace them fails.
        throw new UnsupportedOperationException("Can't rewrite actions in wrapper");
    }

    @Override
    public List<FormAction> getActions() {
        // The list is immutable and always holds exactly one element, for example size 1 even when
        // formAction is null.
        return Collections.singletonList(formAction);
    }
}
