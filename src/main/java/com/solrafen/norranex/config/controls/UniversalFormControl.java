/*
 * Holds the configuration of a form button. Gson fills it through the @SerializedName mappings, or
 * callers use the setters, and the UniversalForm getters expose it. Both constructors put non-null
 * defaults in place (empty strings, NONE sharing mode, empty search and sort conditions, an empty
 * action list), so getters that dereference these fields work before any data arrives. Actions
 * carry the real logic: setActions merges instead of replacing, and the lookups scan the list for
 * the first action of a type or gather data source ids of update actions. Search conditions from
 * auto-fill and from the update action are bundled into one map keyed by the two public constants.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.annotations.SerializedName;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.ServerSortConditions;
import com.solrafen.norranex.config.SubmitConfirmationSettings;
import com.solrafen.norranex.config.database.SortOption;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.parsers.FormActionParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UniversalFormControl extends NorranexButton implements UniversalForm, AvailableForSubscribers {

    /**
     * Keys of the map built by getServerSearchOption; callers must read that map with these same
     * strings.
     */
    public static String KEY_SEARCH_CONDITIONS_AUTO_FILL="key_search_conditions_auto_fill";
    public static String KEY_SEARCH_CONDITIONS_UPDATE_ACTION="key_search_conditions_update_action";

    @SerializedName("actions")
    private List<FormAction> actions;

    /**
     * The JSON key differs from the field name. The no-arg constructor leaves this false, while
     * the copying constructor sets it true.
     */
    @SerializedName("showSubmitButtonOnEachPage")
    private boolean isSubmitButtonOnEachPage;

    @SerializedName("autoFillOptions")
    private AutoFillSettings autoFillSettings;

	/**
	 * The JSON keys listSortOptions and listSearchOptions, not the field names, decide what Gson
	 * parses into these update-action conditions.
	 */
	@SerializedName("listSortOptions")
	private ServerSortConditions updateActionServerSort;

    @SerializedName("listSearchOptions")
    private ServerSearchConditions updateActionServerFilter;

	@SerializedName("actionAfterSubmit")
	private ActionAfterSubmit actionAfterSubmit;

	@SerializedName("showPercentComplete")
	private boolean isPercent;

    private FrameType frameType;
    private boolean isCalculator;
    private Integer freeSubmissionsLimit;

    private boolean autoListOperation;

    private boolean showSubmitButton;
    private boolean showClearButton;
    private boolean showResetButton;

    private boolean useInvisibleFormMode;

    private boolean enableFormReportSharing;

    @SerializedName("formReportSharingMode")
    private FormReportSharingMode formReportSharingMode;

    private String reportDialogText;

    private String booleanInputForChoiceId;

    private boolean allowUserChooseFormat;

    private boolean showMessages;

    private String successfulSubmitMessage;

    private String submitStartedMessage;

    private String pdfTemplate;

    private boolean viewAsPdf;

    private String submitButtonLabel;

    private SubmitConfirmationSettings popupSettings;

    /**
     * Read by isAvailableForSubscribersOnly and written by setAvailableForSubscribersOnly, whose
     * names differ from the field's.
     */
    private boolean availableForSubscribers;

    /**
     * Gson runs a no-arg constructor when one exists, so these defaults remain for any key missing
     * from the JSON. autoFillSettings, actionAfterSubmit, popupSettings, pdfTemplate and
     * freeSubmissionsLimit stay null.
     */
    public UniversalFormControl() {
        super();
        frameType = FrameType.BUTTON_VIEW;
        updateActionServerFilter = new ServerSearchConditions();
        updateActionServerSort = new ServerSortConditions();
        enableFormReportSharing = false;
        formReportSharingMode = FormReportSharingMode.NONE;
        reportDialogText = "";
        booleanInputForChoiceId = "";
        allowUserChooseFormat = false;
        successfulSubmitMessage = "";
        submitStartedMessage = "";
        submitButtonLabel = "";
        availableForSubscribers = false;
        // A mutable empty list lets setActions and the action lookups iterate without a null
        // check.
        actions = new ArrayList<>();
    }


    /**
     * Copies the base button state through the parent constructor, then applies the same defaults
     * as the no-arg constructor, except that the submit button on each page starts true.
     */
    public UniversalFormControl(NorranexButton norranexButton) {
        super(norranexButton);
        isSubmitButtonOnEachPage = true;
        frameType = FrameType.BUTTON_VIEW;
        updateActionServerFilter = new ServerSearchConditions();
        updateActionServerSort = new ServerSortConditions();
        enableFormReportSharing = false;
        formReportSharingMode = FormReportSharingMode.NONE;
        reportDialogText = "";
        booleanInputForChoiceId = "";
        allowUserChooseFormat = false;
        successfulSubmitMessage = "";
        submitStartedMessage = "";
        submitButtonLabel = "";
        availableForSubscribers = false;
        actions = new ArrayList<>();
    }

    @Override
    public ActionAfterSubmit getActionAfterSubmit() {
        return actionAfterSubmit;
    }

    @Override
    public List<FormAction> getActions() {
        return actions;
    }

    @Override
    public AutoFillSettings getAutoFillSettings() {
        return autoFillSettings;
    }

    @Override
    public String getBooleanInputForChoiceId() {
        return booleanInputForChoiceId;
    }

    @Override
    public Collection<Integer> getConnectedDatasources() {
        List<FormAction> actions = getActions();
        // The Set collapses repeats, so update actions with ids 5, 5 and 7 give {5, 7}. Null
        // entries and non-UPDATE or non-data-source actions are skipped, and the result has no
        // defined order.
        Set<Integer> dsIds = new HashSet<>();
        for (FormAction action : actions) {
            if (action != null && action.isDataSourceAction() && action.getSubmissionType() == DataSourceEnums.SubmissionType.UPDATE) {
                dsIds.add(action.getDataSourceId());
            }
        }
        return dsIds;
    }

    @Override
    public int getControlViewType() {
        return 0;
    }

    @Override
    public FormAction getDataSourceAction() {
        FormAction dataSourceAction = null;
        // Returns the first action whose type is "submitByDatasource", or null when none matches.
        // Comparing from the literal keeps a null action type from throwing.
        for (FormAction action : actions) {
            if ("submitByDatasource".equals(action.getActionType())) {
                dataSourceAction = action;
                break;
            }
        }
        return dataSourceAction;
    }

    @Override
    public FormAction getEmailAction() {
        FormAction emailAction = null;
        // Same scan as getDataSourceAction but for the "email" type: the first match wins, and
        // null is returned when there is none.
        for (FormAction action : actions) {
            if ("email".equals(action.getActionType())) {
                emailAction = action;
                break;
            }
        }
        return emailAction;
    }

    @Override
    public FormReportSharingMode getFormReportSharingMode() {
        return formReportSharingMode;
    }

    @Override
    public FrameType getFrameType() {
        return frameType;
    }

    @Override
    public Integer getFreeSubmissionsLimit() {
        return freeSubmissionsLimit;
    }

    @Override
    public String getPdfTemplate() {
        return pdfTemplate;
    }

    @Override
    public SubmitConfirmationSettings getPopupSettings() {
        return popupSettings;
    }

    @Override
    public String getReportDialogText() {
        return reportDialogText;
    }

    @Override
    public Map<String, ServerSearchConditions> getServerSearchOption() {
        // A new map is built on each call with at most two entries, and a key is absent when its
        // source is null. A fresh control has null autoFillSettings, so it yields only the
        // update-action entry holding empty conditions.
        Map<String, ServerSearchConditions> serverSearchConditionsMap= new HashMap<>();
        if(getAutoFillSettings()!= null) {
        serverSearchConditionsMap.put(KEY_SEARCH_CONDITIONS_AUTO_FILL, getAutoFillSettings().getFilterOptions());
        }
        if(getUpdateActionServerFilter()!= null) {
            serverSearchConditionsMap.put(KEY_SEARCH_CONDITIONS_UPDATE_ACTION, getUpdateActionServerFilter());
        }
        return  serverSearchConditionsMap;
    }

    @Override
    public List<SortOption> getServerSortOptions() {
        // Returns the list inside updateActionServerSort itself. Both constructors create that
        // object, so this throws NullPointerException only after setServerSortOptions(null).
        return updateActionServerSort.serverSortOptions;
    }

    @Override
    public String getSubmitButtonLabel() {
        return submitButtonLabel;
    }

    @Override
    public int getSubmitButtonType() {
        // Always reports the submit type from the inherited constant; no setter changes it.
        return SUBMIT_BUTTON_TYPE_SUBMIT;
    }

    @Override
    public String getSubmitStartedMessage() {
        return submitStartedMessage;
    }

    @Override
    public String getSuccessfulSubmitMessage() {
        return successfulSubmitMessage;
    }

	@Override
	public ServerSearchConditions getUpdateActionServerFilter() {
		return updateActionServerFilter;
	}

	@Override
    public boolean isAllowUserChooseFormat() {
        return allowUserChooseFormat;
    }

    public boolean isAutoListOperation() {
        return autoListOperation;
    }

    @Override
    public boolean isAvailableForSubscribersOnly() {
        return availableForSubscribers;
    }

    @Override
    public boolean isCalculator() {
        return isCalculator;
    }

    @Override
    public boolean isEnableFormReportSharing() {
        return enableFormReportSharing;
    }

    @Override
    public boolean isPercent() {
        return isPercent;
    }

    @Override
    public boolean isShowClearButton() {
        return showClearButton;
    }

    @Override
    public boolean isShowMessages() {
        return showMessages;
    }

    @Override
    public boolean isShowResetButton() {
        return showResetButton;
    }

    @Override
    public boolean isShowSubmitButton() {
        return showSubmitButton;
    }

    @Override
    public boolean isSubmitButtonOnEachPage() {
        return isSubmitButtonOnEachPage;
    }

    @Override
    public boolean isUseInvisibleFormMode() {
        return useInvisibleFormMode;
    }

    @Override
    public boolean isViewAsPdf() {
        return viewAsPdf;
    }

    public void setActionAfterSubmit(ActionAfterSubmit actionAfterSubmit) {
		this.actionAfterSubmit = actionAfterSubmit;
	}

    @Override
    public void setActions(List<FormAction> actions) {
        // merge the given actions with the existing ones, then drop duplicates
        List<FormAction> extendedActions = new ArrayList<>();
        // Incoming actions come first and stored ones after them in the merged list. A null
        // argument makes addAll throw NullPointerException before the field is touched.
        extendedActions.addAll(actions);
        extendedActions.addAll(this.actions);
        // Its return value is ignored, so any removal has to happen inside extendedActions itself.
        FormActionParser.removeDoubleAction(extendedActions);
        // The field now points at a new list, so a list obtained earlier from getActions keeps the
        // old contents.
        this.actions = extendedActions;
    }

    public void setAllowUserChooseFormat(boolean allowUserChooseFormat) {
        this.allowUserChooseFormat = allowUserChooseFormat;
    }

    public void setAutoFillSettings(AutoFillSettings autoFillSettings) {
        this.autoFillSettings = autoFillSettings;
    }

    public void setAutoListOperation(boolean autoListOperation) {
        this.autoListOperation = autoListOperation;
    }

    /**
     * Writes the availableForSubscribers field, which isAvailableForSubscribersOnly returns.
     */
    public void setAvailableForSubscribersOnly(boolean availableForSubscribersOnly) {
        this.availableForSubscribers = availableForSubscribersOnly;
    }

    public void setBooleanInputForChoiceId(String booleanInputForChoiceId) {
        this.booleanInputForChoiceId = booleanInputForChoiceId;
    }

    public void setCalculator(boolean calculator) {
        isCalculator = calculator;
    }

    public void setEnableFormReportSharing(boolean enableFormReportSharing) {
        this.enableFormReportSharing = enableFormReportSharing;
    }

    public void setFormReportSharingMode(FormReportSharingMode formReportSharingMode) {
        this.formReportSharingMode = formReportSharingMode;
    }

    /**
     * No check is made, so a null here is returned as is by getFrameType in place of the
     * BUTTON_VIEW default.
     */
    @Override
    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }

    public void setFreeSubmissionsLimit(Integer freeSubmissionsLimit) {
        this.freeSubmissionsLimit = freeSubmissionsLimit;
    }

    public void setPdfTemplate(String pdfTemplate) {
        this.pdfTemplate = pdfTemplate;
    }

    public void setPercent(boolean percent) {
        this.isPercent = percent;
    }

    public void setPopupSettings(SubmitConfirmationSettings popupSettings) {
        this.popupSettings = popupSettings;
    }

    public void setReportDialogText(String reportDialogText) {
        this.reportDialogText = reportDialogText;
    }

    /**
     * Replaces the value returned by getUpdateActionServerFilter and stored in
     * getServerSearchOption's map. Passing null removes the update-action key from that map.
     */
    public void setServerSearchCondition(ServerSearchConditions updateActionServerFilter) {
        this.updateActionServerFilter = updateActionServerFilter;
    }

    /**
     * Passing null makes later getServerSortOptions calls throw NullPointerException.
     */
    public void setServerSortOptions(ServerSortConditions updateActionServerSort) {
		this.updateActionServerSort = updateActionServerSort;
	}

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    public void setShowResetButton(boolean showResetButton) {
        this.showResetButton = showResetButton;
    }

    public void setShowSubmitButton(boolean showSubmitButton) {
        this.showSubmitButton = showSubmitButton;
    }

    public void setSubmitButtonLabel(String submitButtonLabel) {
        this.submitButtonLabel = submitButtonLabel;
    }

    /**
     * Overrides the differing constructor defaults (false from the no-arg one, true from the
     * copying one).
     */
    public void setSubmitButtonOnEachPage(boolean isSubmitButtonOnEachPage) {
        this.isSubmitButtonOnEachPage = isSubmitButtonOnEachPage;
    }

    public void setSubmitStartedMessage(String submitStartedMessage) {
        this.submitStartedMessage = submitStartedMessage;
    }

    public void setSuccessfulSubmitMessage(String successfulSubmitMessage) {
        this.successfulSubmitMessage = successfulSubmitMessage;
    }

    public void setUseInvisibleFormMode(boolean useInvisibleFormMode) {
        this.useInvisibleFormMode = useInvisibleFormMode;
    }

    public void setViewAsPdf(boolean viewAsPdf) {
        this.viewAsPdf = viewAsPdf;
    }


    }
