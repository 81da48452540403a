/*
 * Supplies fixed defaults for the UniversalForm contract, so forms built at runtime only implement
 * identity, layout and filtering. Every optional feature is switched off: flags return false, most
 * objects return null, and actions come back as an empty list. Subclasses must provide the
 * constraints, id, control type, view type, group id, frame, theme, child lookup and update
 * filter, and may override any default. The view is derived from the view type they return.
 * Callers must handle null from getters such as getControls, getPages and getLabel.
 */
package com.solrafen.norranex.config.controls.dynamic;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.SubmitConfirmationSettings;
import com.solrafen.norranex.config.UserTypeSettings;
import com.solrafen.norranex.config.controls.AdSettings;
import com.solrafen.norranex.config.controls.AutoFillSettings;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.Formula;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.controls.NorranexPage;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.database.SortOption;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.themes.ButtonTheme;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base for forms that are built at runtime rather than read from the config.
 */
public abstract class BaseDynamicUniversalForm implements UniversalForm {

    @Override
    public abstract List getConstraints();

    @Override
    public AdSettings getAdSettings() {
        return null;
    }

    /**
     * Open to all user types unless a subclass narrows it.
     */
    @Override
    public UserTypeSettings getAllowedUserTypes() {
        return UserTypeSettings.ALL;
    }

    @Override
    public abstract Control getControlByControlId(String uniqueId);

    @Override
    public abstract String getControlId();

    @Override
    public abstract ControlType getControlType();

    /**
     * Returns an empty string rather than null, as getImageUrl, getTitle and getName below also
     * do.
     */
    @Override
    public String getControlTypeConfig() {
        return "";
    }

    /**
     * Maps the subclass's numeric view type: 0 gives TAB, 1 gives BUTTON and 2 gives DETAIL_VIEW,
     * while any other number, for example 5 or -1, falls back to BUTTON.
     */
    @Override
    public Control.ControlView getControlView() {
        switch (getControlViewType()) {
            case 0:
                return Control.ControlView.TAB;
            case 1:
                return Control.ControlView.BUTTON;
            case 2:
                return Control.ControlView.DETAIL_VIEW;
            default:
                return Control.ControlView.BUTTON;
        }
    }

    @Override
    public abstract int getControlViewType();

    /**
     * Returns null, not an empty list, so code that iterates the children must check for null
     * first.
     */
    @Override
    public  List<Control> getControls() {
        return null;
    }

    @Override
    public abstract String getCtrlGroupId();

    @Override
    public String getCustomFontName() {
        return null;
    }

    @Override
    public String getCustomFontStyle() {
        return null;
    }

    @Override
    public Formula getEnablingFormula() {
        return null;
    }

    @Override
    public abstract NorranexFrame getFrame();

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public List<NorranexPage> getPages() {
        return null;
    }

    @Override
    public Formula getViewingFormula() {
        return null;
    }

    @Override
    public boolean isControlContainer() {
        return false;
    }

    @Override
    public boolean isShowResetButton() {
        return false;
    }

    /**
     * Collections.emptyList is immutable, so a subclass that needs actions must override this
     * method. Adding to the returned list would throw UnsupportedOperationException.
     */
    @Override
    public List<FormAction> getActions() {
        return Collections.emptyList();
    }

    /**
     * Ignores its argument, so getActions returns the same result after this call.
     */
    @Override
    @Deprecated
    public void setActions(List<FormAction> actions) {
        // Do nothing
    }

    @Override
    public UniversalForm.ActionAfterSubmit getActionAfterSubmit() {
        return null;
    }

    @Override
    public String getPdfTemplate() {
        return null;
    }

    @Override
    public boolean isViewAsPdf() {
        return false;
    }

    @Override
    public boolean isShowMessages() {
        return false;
    }

    @Override
    public String getSubmitStartedMessage() {
        return null;
    }

    @Override
    public String getSuccessfulSubmitMessage() {
        return null;
    }

    @Override
    public FormAction getEmailAction() {
        return null;
    }

    @Override
    public SubmitConfirmationSettings getPopupSettings() {
        return null;
    }

    @Override
    public boolean isShowClearButton() {
        return false;
    }

    @Override
    public Control getWrappedControl() {
        return null;
    }

    @Override
    public abstract ButtonTheme getTheme();

    @Override
    public String getSubmitButtonLabel() {
        return null;
    }

    /**
     * Defaults to the plain submit type constant defined on UniversalForm.
     */
    @Override
    public int getSubmitButtonType() {
        return SUBMIT_BUTTON_TYPE_SUBMIT;
    }

    /**
     * Report sharing is off by default, in line with isEnableFormReportSharing returning false.
     */
    @Override
    public UniversalForm.FormReportSharingMode getFormReportSharingMode() {
        return UniversalForm.FormReportSharingMode.NONE;
    }

    @Override
    public boolean isUseInvisibleFormMode() {
        return false;
    }

    /**
     * Stays null because setFrameType below discards its argument; a subclass must override both
     * to keep a frame type.
     */
    @Override
    public UniversalForm.FrameType getFrameType() {
        return null;
    }

    @Override
    public void setFrameType(UniversalForm.FrameType frameType) {
        // Do nothing
    }

    @Override
    public AutoFillSettings getAutoFillSettings() {
        return null;
    }

    @Override
    public FormAction getDataSourceAction() {
        return null;
    }

    @Override
    public Integer getFreeSubmissionsLimit() {
        return null;
    }

    /**
     * Hides the submit button by default; ListInputAddEditForm overrides this to return true.
     */
    @Override
    public boolean isShowSubmitButton() {
        return false;
    }

    @Override
    public boolean isSharingEnabled() {
        return false;
    }

    @Override
    public Map<String, ServerSearchConditions> getServerSearchOption() {
        return null;
    }

    @Override
    public List<SortOption> getServerSortOptions() {
        return null;
    }

    @Override
    public boolean isSubmitButtonOnEachPage() {
        return false;
    }

    @Override
    public String getReportDialogText() {
        return null;
    }

    @Override
    public boolean isPercent() {
        return false;
    }

    @Override
    public boolean isCalculator() {
        return false;
    }

    /**
     * Returns null, not an empty collection.
     */
    @Override
    public Collection<Integer> getConnectedDatasources() {
        return null;
    }

    @Override
    public abstract ServerSearchConditions getUpdateActionServerFilter();

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getTableInputId() {
        return null;
    }

    @Override
    public String getBooleanInputForChoiceId() {
        return null;
    }

    @Override
    public boolean isAutoMoveIfHidden() {
        return false;
    }

    @Override
    public String getLinkedControlId() {
        return null;
    }

    @Override
    public boolean isAllowUserChooseFormat() {
        return false;
    }

    @Override
    public boolean isEnableFormReportSharing() {
        return false;
    }

    @Override
    public String getName() {
        return "";
    }

}
