/*
 * Presents a map control as a full-screen list control by forwarding almost every configuration
 * query to the AdvancedMapControl given at construction. The map control holds the data source,
 * permissions, search, sort, sharing, email and report settings. The setters here write into it,
 * so both views read the same values. A few values are fixed locally instead: the control type,
 * view, checkbox position, group id and frame, plus an id built from a prefix. These let the same
 * data appear as a separate full-screen entry without reusing the map's layout or id. Constraints
 * are read only once, when the object is built.
 */
package com.solrafen.norranex.config.controls.dynamic;

import com.google.common.base.Optional;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.UserTypeSettings;
import com.solrafen.norranex.config.controls.AdSettings;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.AdvancedList;
import com.solrafen.norranex.config.controls.AdvancedMapControl;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.Formula;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.themes.ButtonTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the items of a map control as a full screen list.
 */
public class AdvancedMapLocationList implements AdvancedControl, AdvancedList, DynamicControl {

    /**
     * Delegate for nearly every getter and setter; it must be non-null, since the constructor
     * already dereferences it.
     */
    private AdvancedMapControl mapControl;
    /**
     * Holds the list the map control returned at construction; later calls return this reference
     * rather than asking the map again.
     */
    private List constraints;
    /**
     * Own frame, created once per instance and never taken from the map control, so the map's
     * frame has no effect on this list.
     */
    private NorranexFrame frame = new NorranexFrame(0, 0, -1.0, -1.0);

    /**
     * Requires a non-null map control: getConstraints is called on it here, so a null argument
     * fails at once with NullPointerException.
     */
    public AdvancedMapLocationList(AdvancedMapControl mapControl) {
        this.mapControl = mapControl;
        this.constraints = mapControl.getConstraints();
    }

    @Override
    public AdSettings getAdSettings() {
        return mapControl.getAdSettings();
    }

    @Override
    public String getAddFormControlId() {
        return mapControl.getAddFormControlId();
    }

    @Override
    public ArrayList getAddPermissions() {
        return mapControl.getAddPermissions();
    }

    @Override
    public List getAdvancedSearchWhereItems() {
        return mapControl.getAdvancedSearchWhereItems();
    }

    /**
     * Writes through to the map control, so the map and this list read the same advanced search
     * filter afterwards.
     */
    @Override
    public void setAdvancedSearchWhereItems(List advancedSearchWhereItems) {
        mapControl.setAdvancedSearchWhereItems(advancedSearchWhereItems);
    }

    @Override
    public UserTypeSettings getAllowedUserTypes() {
        return mapControl.getAllowedUserTypes();
    }

    @Override
    public List getCellControls() {
        return mapControl.getCellControls();
    }

    @Override
    public int getCellViewHeight() {
        return mapControl.getCellViewHeight();
    }

    @Override
    public int getCellViewWidth() {
        return mapControl.getCellViewWidth();
    }

    /**
     * Fixed at 1 for every instance, whatever the map control's settings are.
     */
    @Override
    public int getCheckboxPosition() {
        return 1;
    }

    @Override
    public List getClientSortOptions() {
        return mapControl.getClientSortOptions();
    }

    /**
     * Also writes through, so reading back via getClientSortOptions returns whatever the map
     * control now stores.
     */
    @Override
    public void setClientSortOptions(List clientSortOptions) {
        mapControl.setClientSortOptions(clientSortOptions);
    }

    /**
     * Returns the list captured in the constructor, not the result of a fresh call to the map
     * control.
     */
    @Override
    public List getConstraints() {
        return constraints;
    }

    /**
     * Already a concrete control, so the config argument is ignored and this same instance is
     * returned.
     */
    @Override
    public Control getControl(Config config) {
        return this;
    }

    /**
     * Lookups go to the map control, so child ids resolve exactly as they do there.
     */
    @Override
    public Control getControlByControlId(String controlId) {
        return mapControl.getControlByControlId(controlId);
    }

    /**
     * The prefix keeps this id distinct from the map's: a map with id "42" yields "map-to-list42",
     * and a null map id gives "map-to-listnull" through string concatenation.
     */
    @Override
    public String getControlId() {
        return "map-to-list" + mapControl.getControlId();
    }

    /**
     * Always full screen, whatever type the map control itself has.
     */
    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public String getControlTypeConfig() {
        return mapControl.getControlTypeConfig();
    }

    /**
     * Fixed to BUTTON rather than derived from getControlViewType, which still comes from the map
     * control.
     */
    @Override
    public Control.ControlView getControlView() {
        return Control.ControlView.BUTTON;
    }

    @Override
    public int getControlViewType() {
        return mapControl.getControlViewType();
    }

    @Override
    public List getControls() {
        return mapControl.getControls();
    }

    /**
     * No control group, regardless of the map control's group.
     */
    @Override
    public String getCtrlGroupId() {
        return null;
    }

    @Override
    public String getCustomFontName() {
        return mapControl.getCustomFontName();
    }

    @Override
    public String getCustomFontStyle() {
        return mapControl.getCustomFontStyle();
    }

    @Override
    public int getDataSourceId() {
        return mapControl.getDataSourceId();
    }

    @Override
    public ArrayList getDeletePermissions() {
        return mapControl.getDeletePermissions();
    }

    @Override
    public String getDetailViewControlId() {
        return mapControl.getDetailViewControlId();
    }

    @Override
    public List getDetailViewControls() {
        return mapControl.getDetailViewControls();
    }

    @Override
    public String getDetailViewTitle() {
        return mapControl.getDetailViewTitle();
    }

    @Override
    public Formula getEnablingFormula() {
        return mapControl.getEnablingFormula();
    }

    /**
     * Returns the same instance on each call, so changes callers make to it persist on this list.
     */
    @Override
    public NorranexFrame getFrame() {
        return frame;
    }

    @Override
    public String getImageUrl() {
        return mapControl.getImageUrl();
    }

    @Override
    public String getLabel() {
        return mapControl.getLabel();
    }

    @Override
    public List getPages() {
        return mapControl.getPages();
    }

    @Override
    public Map getServerSearchOption() {
        return mapControl.getServerSearchOption();
    }

    @Override
    public List getShareOptions() {
        return mapControl.getShareOptions();
    }

    @Override
    public String getSharingBinding() {
        return mapControl.getSharingBinding();
    }

    @Override
    public AdvancedSearchCondition getSimpleSearchOperation() {
        return mapControl.getSimpleSearchOperation();
    }

    @Override
    public List getSortOptions() {
        return mapControl.getSortOptions();
    }

    @Override
    public String getTableInputId() {
        return mapControl.getTableInputId();
    }

    @Override
    public ButtonTheme getTheme() {
        return mapControl.getTheme();
    }

    @Override
    public String getTitle() {
        return mapControl.getTitle();
    }

    @Override
    public String getUpdateFormControlId() {
        return mapControl.getUpdateFormControlId();
    }

    @Override
    public ArrayList getUpdatePermissions() {
        return mapControl.getUpdatePermissions();
    }

    @Override
    public String getViewMode() {
        return mapControl.getViewMode();
    }

    @Override
    public Formula getViewingFormula() {
        return mapControl.getViewingFormula();
    }

    @Override
    public boolean hasPdfReportTemplate() {
        return mapControl.hasPdfReportTemplate();
    }

    @Override
    public boolean isAutoMoveIfHidden() {
        return mapControl.isAutoMoveIfHidden();
    }

    @Override
    public boolean isControlContainer() {
        return mapControl.isControlContainer();
    }

    @Override
    public boolean isSharingEnabled() {
        return mapControl.isSharingEnabled();
    }

    @Override
    public boolean isShowAdvancedSearchButton() {
        return mapControl.isShowAdvancedSearchButton();
    }

    @Override
    public boolean isShowHeaderPanel() {
        return mapControl.isShowHeaderPanel();
    }

    @Override
    public boolean isShowRefreshButton() {
        return mapControl.isShowRefreshButton();
    }

    @Override
    public boolean isShowShareButton() {
        return mapControl.isShowShareButton();
    }

    @Override
    public boolean isShowSimpleSearch() {
        return mapControl.isShowSimpleSearch();
    }

    /**
     * Returns the map control's wrapped control, not the map control itself.
     */
    @Override
    public Control getWrappedControl() {
        return mapControl.getWrappedControl();
    }

    @Override
    public String getName() {
        return mapControl.getName();
    }

    @Override
    public String getIncludeUserInfoToShare() {
        return mapControl.getIncludeUserInfoToShare();
    }

    @Override
    public boolean isAllowChangeToOwner() {
        return mapControl.isAllowChangeToOwner();
    }

    @Override
    public boolean isAlwaysApplyServerSearchWhereClause() {
        return mapControl.isAlwaysApplyServerSearchWhereClause();
    }

    @Override
    public boolean isAlwaysApplyServerSortOptions() {
        return mapControl.isAlwaysApplyServerSortOptions();
    }

    @Override
    public String getEmailAddress() {
        return mapControl.getEmailAddress();
    }

    @Override
    public String getSubject() {
        return mapControl.getSubject();
    }

    @Override
    public String getEmailButtonTitle() {
        return mapControl.getEmailButtonTitle();
    }

    @Override
    public String getMessage() {
        return mapControl.getMessage();
    }

    @Override
    public String getEmailSuccessMessage() {
        return mapControl.getEmailSuccessMessage();
    }

    @Override
    public int getEmailFormat() {
        return mapControl.getEmailFormat();
    }

    @Override
    public Optional getEmailFormatForSharingFromApp() {
        return mapControl.getEmailFormatForSharingFromApp();
    }

    @Override
    public int getPdfReportTemplateId() {
        return mapControl.getPdfReportTemplateId();
    }

    @Override
    public String getReportFileName() {
        return mapControl.getReportFileName();
    }

    @Override
    public String getEmptyDataMessage() {
        return mapControl.getEmptyDataMessage();
    }

    @Override
    public String getLinkedControlId() {
        return mapControl.getLinkedControlId();
    }
}
