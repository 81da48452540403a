/*
 * Contract for form controls: the getters a form exposes for layout, submission, sharing, actions
 * and server filtering. It also defines string-backed enums that decode configuration values. Both
 * decoding enums use the same pattern: fromValue scans the constants in declaration order and
 * falls back to NONE, so unknown or missing values never raise an error.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.SubmitConfirmationSettings;
import com.solrafen.norranex.config.UserTypeSettings;
import com.solrafen.norranex.config.database.SortOption;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.interfaces.ServerFilteredControl;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface UniversalForm extends Control, PdfForm, ServerFilteredControl, Serializable {
    /**
     * Interface fields are implicitly public static final, so implementing classes can use these
     * codes unqualified.
     */
    int SUBMIT_BUTTON_TYPE_SUBMIT = 16;
    int SUBMIT_BUTTON_TYPE_SAVE = 32;

    /**
     * Integer frame codes 0 to 3. FrameType declares its constants in the same order, so ordinal()
     * yields the same numbers, but nothing here converts between the two.
     */
    int FRAME_TYPE_BUTTON = 0;
    int FRAME_TYPE_FRAMED = 1;
    int FRAME_TYPE_FULLSCREEN = 2;
    int FRAME_TYPE_FIXED = 3;

    ActionAfterSubmit getActionAfterSubmit();

    List<FormAction> getActions();

    AdSettings getAdSettings();

    UserTypeSettings getAllowedUserTypes();

    AutoFillSettings getAutoFillSettings();

    String getBooleanInputForChoiceId();

    Collection<Integer> getConnectedDatasources();

    /**
     * Raw List, unlike the typed getConstraints of NorranexButton; callers must cast the elements.
     */
    List getConstraints();

    Control getControlByControlId(String controlId);

    String getControlId();

    ControlType getControlType();

    String getControlTypeConfig();

    @Deprecated Control.ControlView getControlView();

    int getControlViewType();

    List getControls();

    String getCtrlGroupId();

    String getCustomFontName();

    String getCustomFontStyle();

    FormAction getDataSourceAction();

    FormAction getEmailAction();

    Formula getEnablingFormula();

    FormReportSharingMode getFormReportSharingMode();

    NorranexFrame getFrame();

    FrameType getFrameType();

    Integer getFreeSubmissionsLimit();

    String getImageUrl();

    String getLabel();

    String getLinkedControlId();

    String getName();

    List<NorranexPage> getPages();

    String getPdfTemplate();

    SubmitConfirmationSettings getPopupSettings();

    String getReportDialogText();

    Map getServerSearchOption();

    List<SortOption> getServerSortOptions();

    String getSubmitButtonLabel();

    int getSubmitButtonType();

    String getSubmitStartedMessage();

    String getSuccessfulSubmitMessage();

    String getTableInputId();

    ButtonTheme getTheme();

    String getTitle();

    ServerSearchConditions getUpdateActionServerFilter();

    Formula getViewingFormula();

    Control getWrappedControl();

    boolean isAllowUserChooseFormat();

    boolean isAutoMoveIfHidden();

    @Deprecated boolean isCalculator();

    boolean isControlContainer();

    boolean isEnableFormReportSharing();

    boolean isPercent();

    boolean isSharingEnabled();

    boolean isShowClearButton();

    boolean isShowMessages();

    boolean isShowResetButton();

    boolean isShowSubmitButton();

    boolean isSubmitButtonOnEachPage();

    boolean isUseInvisibleFormMode();

    boolean isViewAsPdf();

    @Deprecated void setActions(List<FormAction> actions);

    void setFrameType(UniversalForm.FrameType frameType);

    /**
     * Decodes the action taken after submit from the configuration strings "Close", "Reset",
     * "Clear" or "none".
     */
    public static enum ActionAfterSubmit {
        CLOSE("Close"), RESET("Reset"), CLEAR("Clear"), NONE("none");

        private final String value;

        private ActionAfterSubmit(String v) {
            this.value = v;
        }

        /**
         * Case-sensitive match on the stored string: "Close" gives CLOSE, but "close", an unknown
         * string or null gives NONE. Null does not throw, because equals is called on the
         * constant's value rather than on the argument.
         */
        public static UniversalForm.ActionAfterSubmit fromValue(String value) {
            UniversalForm.ActionAfterSubmit[] allValues;
            int count = (allValues = values()).length;

            for(int i = 0; i < count; ++i) {
                UniversalForm.ActionAfterSubmit enumVal = allValues[i];
                if(enumVal.getValue().equals(value)) {
                    return enumVal;
                }
            }

            return NONE;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Report sharing modes keyed by the strings the configuration uses; a value decodes only when
     * it matches character for character.
     */
    public static enum FormReportSharingMode {
        ALWAYS("always"), SAVE("save"), BY_USER_CHOICE("byUserСhoice"), BY_INPUT_CHOICE("byInputChoice"), SAVE_OPTIONAL_VIEW("saveOptionalView"), NONE("none");

        private final String value;

        private FormReportSharingMode(String v) {
            this.value = v;
        }

        /**
         * Same lookup as ActionAfterSubmit.fromValue: an exact match, or NONE for anything else,
         * including null.
         */
        public static UniversalForm.FormReportSharingMode fromValue(String value) {
            UniversalForm.FormReportSharingMode[] allValues;
            int count = (allValues = values()).length;

            for(int i = 0; i < count; ++i) {
                UniversalForm.FormReportSharingMode enumVal = allValues[i];
                if(enumVal.getValue().equals(value)) {
                    return enumVal;
                }
            }

            return NONE;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Frame kinds with no string values; setFrameType takes these rather than the int constants.
     */
    public static enum FrameType {
        BUTTON_VIEW, FRAMED_VIEW, FULLSCREEN_VIEW, FIXED_VIEW;

        private FrameType() {
        }
    }
}
