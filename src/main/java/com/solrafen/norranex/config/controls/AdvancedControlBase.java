/*
 * Turns one JSON description of a list control into list, detail-view, permission, sort, search,
 * share and email settings, then serves them through the AdvancedControl getters. fromJson is the
 * entry point: it sets the control type through parseFrameType first and reads the data source id.
 * Only later does it hand listSearchOptions to parseSearchOptions, which looks that id up in
 * Config, so the id must already be set. ControlParser builds the cell and detail controls from
 * nested objects. getSortOptions picks between client-set and parsed server sort options at read
 * time, and getPages wraps the detail controls in a single page.
 */
package com.solrafen.norranex.config.controls;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.ServerSortConditions;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;
import com.solrafen.norranex.config.parsers.ControlParser;
import com.solrafen.norranex.config.parsers.ServerRequestParamParser;
import com.solrafen.norranex.config.parsers.ServerSearchConditionsParser;
import com.solrafen.norranex.config.parsers.ServerSortConditionsParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class AdvancedControlBase extends FormInput implements AdvancedControl, AvailableForSubscribers {
    private String listTitle;
    private String detailViewTitle;
    /**
     * Set only when frameType is fullScreenView and stays null otherwise; fromJson compares nested
     * controls' view mode against fullScreenView to pick a full-screen detail.
     */
    private String viewMode;
    /**
     * Stays null unless the JSON has a non-null listCellView object.
     */
    private List cellControls;
    private String reportFileName;
    /**
     * Null unless listDetailView carries pageControls; may end up holding a single nested
     * full-screen control instead of the parsed pages.
     */
    private List detailViewControls;
    /**
     * Stays 0 when the JSON lacks dataSourceId, and that 0 is then used for the data source
     * lookups during search parsing.
     */
    private int dataSourceId;
    private int emailFormat;
    private String emailAddress = "";
    private String subject = "";
    private String message = "";
    private String emailButtonTitle = "";
    private String emailSuccessMessage = "";
    private boolean showShareButton;
    private boolean showHeaderPanel;
    private boolean showRefreshButton;
    private boolean showDetailOnScroll;

    private int cellViewHeight = 0;
    /**
     * fromJson never reads a width, so this changes only through setCellViewWidth.
     */
    private int cellViewWidth = 0;

    private ServerSortConditions serverSortOptions = new ServerSortConditions();
    /**
     * Replaced by a parsed instance only when listSearchOptions has isEnabled true; otherwise the
     * existing instance is the one that receives the request params.
     */
    private ServerSearchConditions serverSearchOptions = new ServerSearchConditions();
    /**
     * Set from outside through setClientSortOptions; getSortOptions prefers it when non-empty
     * unless server sorting is forced.
     */
    private List clientSortOptions;
    private List advancedSearchWhereItems;
    /**
     * Each permission list is null when its key is absent and empty when the key holds an empty
     * array, so callers can tell the two apart.
     */
    private ArrayList addPermissions;
    private ArrayList updatePermissions;
    private ArrayList deletePermissions;
    private boolean allowChangeToOwner;
    /**
     * fromJson appends to this list without clearing it, so each call adds its share options to
     * any already present.
     */
    private List shareOptions = new ArrayList<>();
    private boolean isCustomAddForm = false;
    private boolean isCustomUpdateForm = false;
    private String addFormControlId = "";
    private String updateFormControlId = "";
    private String emptyDataMessage = "";
    private boolean showAdvancedSearchButton = false;
    private boolean showSimpleSearch = false;
    private AdvancedSearchCondition simpleSearchOperation = AdvancedSearchCondition.CONTAINS;
    private List simpleSearchFields = new ArrayList<>();
    private DataSource.Scope searchScope;
    private String sharingBinding;
    /**
     * Transient, so Gson's default serialization leaves it out; absent means the JSON had no
     * emailFormatForSharingFromApp.
     */
    private transient Optional emailFormatForSharingFromApp = Optional.absent();
    /**
     * -1 marks that no PDF template is set; hasPdfReportTemplate tests for it.
     */
    private int pdfReportTemplateId = -1;
    private String includeUserInfoToShare = "";
    private String detailViewControlId = "";
    private boolean availableForSubscribers = false;

    public AdvancedControlBase(Control control) {
        super(control);
    }

    /**
     * Fields are read in a fixed order because later steps use earlier results: the title written
     * at the list-title step is the fallback for the detail title, and dataSourceId must be set
     * before search options resolve their data source. Absent keys mostly leave the current value,
     * but some are required in context: when showEmailButton is 1 the six email and report keys
     * must all exist, or json.get returns null and getAsString throws NullPointerException.
     */
    public void fromJson(JsonObject json, final Config config, final Gson gson) {
        // An id set earlier wins; listId is only a fallback for an empty id.
        if (StringUtils.isEmpty(getControlId()) && json.get("listId") != null) {
            setControlId(json.get("listId").getAsString());
        }
        parseFrameType(json);

        JsonElement dsId = json.get("dataSourceId");
        if (dsId != null) {
            setDataSourceId(dsId.getAsInt());
        } else {
            // A missing id is only logged, so parsing continues with the previous value.
            Timber.e("Missed datasourceId");
        }

        JsonElement refreshButton = json.get("showRefreshButton");
        if (refreshButton != null) {
            // Flags come as integers where 1 means true and any other number false; an absent key
            // keeps the current value.
            showRefreshButton = 1 == refreshButton.getAsInt();
        }
        // Unlike the refresh and header flags, the share flag is reset to false when
        // showEmailButton is absent.
        setShowShareButton(json.get("showEmailButton") != null && json.get("showEmailButton").getAsInt() == 1);

        JsonElement headerPanel = json.get("showHeaderPanel");
        if (headerPanel != null) {
            showHeaderPanel = 1 == headerPanel.getAsInt();
        }

        JsonElement emailFormatName = json.get("emailFormat");
        if (emailFormatName != null) {
            setEmailFormat(emailFormatName.getAsInt());
        }
        if (showShareButton) {
            setEmailAddress(json.get("emailAddress").getAsString());
            setSubject(json.get("subject").getAsString());
            setMessage(json.get("message").getAsString());
            setEmailButtonTitle(json.get("emailButtonTitle").getAsString());
            setEmailSuccessMessage(json.get("emailSuccessMessage").getAsString());
            setReportFileName(json.get("reportName").getAsString());
        }
        // The list title falls back to the current title and is written back, so both match; with
        // no listTitle and a title of Orders, both end as Orders.
        listTitle = json.has("listTitle") ? json.get("listTitle").getAsString() : getTitle();
        setTitle(listTitle);
        JsonElement listCellView = json.get("listCellView");
        if (listCellView != null && !listCellView.isJsonNull()) {
            JsonElement cellHeight = listCellView.getAsJsonObject().get("cellHeight");
            if (cellHeight != null) {
                cellViewHeight = cellHeight.getAsInt();
            }
            // cellControls must exist whenever listCellView is an object, else this line throws.
            JsonArray cCells = listCellView.getAsJsonObject().get("cellControls").getAsJsonArray();
            List cControls = new ArrayList<>();
            for (int i = 0; i < cCells.size(); i++) {
                cControls.add(ControlParser.parse(cCells.get(i).getAsJsonObject(), gson, config));
            }
            setCellControls(cControls);
        }
        JsonElement listDetailView = json.get("listDetailView");
        if (listDetailView != null && !listDetailView.isJsonNull()) {
            JsonObject detailViewData = listDetailView.getAsJsonObject();
            // Without pageControls the detail view is skipped, so detailViewControlId keeps its
            // current value; with pageControls, controlId is required.
            if (detailViewData.get("pageControls") != null) {
                detailViewControlId = detailViewData.get("controlId").getAsString();
                JsonArray jsonArray = detailViewData.get("pageControls").getAsJsonArray();
                // getTitle here already returns the list title set above, so a missing detailTitle
                // reuses the list title.
                detailViewTitle = json.has("detailTitle") ? json.get("detailTitle").getAsString() : getTitle();
                detailViewControls = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    Control control = ControlParser.parse(jsonArray.get(i).getAsJsonObject(), gson, config);
                    // A nested full screen advanced control replaces the whole detail view
                    Control fullScreenControl = null;
                    // Only direct children of each parsed page are searched, and the first
                    // full-screen advanced child wins.
                    if (control.getControls() != null) {
                        Iterator iterator = control.getControls().iterator();
                        while (iterator.hasNext()) {
                            Control c = (Control) iterator.next();
                            if (c instanceof AdvancedControl && "fullScreenView".equals(((AdvancedControl) c).getViewMode())) {
                                fullScreenControl = c;
                                break;
                            }
                        }
                    }
                    // A match discards the controls gathered from earlier pages and ends the loop,
                    // so later pages are never parsed; with pages A, B and D where B holds
                    // full-screen child C, the list becomes just C, the child rather than B.
                    if (fullScreenControl != null) {
                        detailViewControls.clear();
                        detailViewControls.add(fullScreenControl);
                        break;
                    } else {
                        detailViewControls.add(control);
                    }
                }
            }
        }
        JsonElement accessPermissions = json.get("permissions");
        if (accessPermissions != null && !accessPermissions.isJsonNull()) {
            JsonObject permissions = accessPermissions.getAsJsonObject();
            if (permissions.has("allowChangeToOwner")) {
                // Only 1 grants the owner change; an absent key leaves the current value.
                allowChangeToOwner = permissions.get("allowChangeToOwner").getAsInt() == 1;
            }
            JsonElement addPermission = permissions.get("add");
            if (addPermission != null) {
                // Each entry must be a JSON string; a new list replaces any previous one for this
                // action.
                JsonArray pAdds = addPermission.getAsJsonArray();
                addPermissions = new ArrayList<>();
                for (int i = 0; i < pAdds.size(); i++) {
                    addPermissions.add(pAdds.get(i).getAsString());
                }
            }
            JsonElement updatePermission = permissions.get("update");
            if (updatePermission != null) {
                JsonArray pEdits = updatePermission.getAsJsonArray();
                updatePermissions = new ArrayList<>();
                for (int i = 0; i < pEdits.size(); i++) {
                    updatePermissions.add(pEdits.get(i).getAsString());
                }
            }
            JsonElement deletePermission = permissions.get("delete");
            if (deletePermission != null) {
                JsonArray pDeletes = deletePermission.getAsJsonArray();
                deletePermissions = new ArrayList<>();
                for (int i = 0; i < pDeletes.size(); i++) {
                    deletePermissions.add(pDeletes.get(i).getAsString());
                }
            }
        }
        // Runs whether or not listSortOptions exists, so the initial instance is always replaced
        // by whatever the parser returns.
        serverSortOptions = ServerSortConditionsParser.parseServerSortConditions(json.get("listSortOptions"));
        JsonElement listServerSearchOption = json.get("listSearchOptions");
        if (listServerSearchOption != null && !listServerSearchOption.isJsonNull()) {
            // Request params are attached after parseSearchOptions because that call may replace
            // serverSearchOptions with a new instance; attaching them first would lose them.
            parseSearchOptions(listServerSearchOption, config);
            serverSearchOptions.setRequestParams(ServerRequestParamParser.parseRequestParams(listServerSearchOption.getAsJsonObject(), config.getDataSourceById(dataSourceId)));
        }
        JsonElement listShareOptions = json.get("shareOptions");
        if (listShareOptions != null && !listShareOptions.isJsonNull()) {
            // shareOptions may be a single string or an array of strings; empty strings are
            // skipped and a JSON object is ignored.
            if (listShareOptions.isJsonPrimitive()) {
                String shareOption = listShareOptions.getAsString();
                if (shareOption.length() > 0) {
                    shareOptions.add(shareOption);
                }
            } else if (listShareOptions.isJsonArray()) {
                JsonArray shareOptionsArray = listShareOptions.getAsJsonArray();
                for (int i = 0; i < shareOptionsArray.size(); i++) {
                    String shareOption = shareOptionsArray.get(i).getAsString();
                    if (shareOption.length() > 0) {
                        shareOptions.add(shareOption);
                    }
                }
            }
        }
        JsonElement addForm = json.get("formForAdd");
        // An absent key or the value standard keeps the built-in form; any other string is taken
        // as the form's control id, so formForAdd f12 gives a custom add form with id f12.
        if (addForm != null && !"standard".equals(addForm.getAsString())) {
            this.setCustomAddForm(true);
            this.setAddFormControlId(addForm.getAsString());
        } else {
            this.setCustomAddForm(false);
            this.setAddFormControlId("");
        }
        // The same variable is reused for the update form, under the same rule.
        addForm = json.get("formForUpdate");
        if (addForm != null && !"standard".equals(addForm.getAsString())) {
            this.setCustomUpdateForm(true);
            this.setUpdateFormControlId(addForm.getAsString());
        } else {
            this.setCustomUpdateForm(false);
            this.setUpdateFormControlId("");
        }

        JsonElement emtyMsg = json.get("emptyDataMessage");
        // Overwritten only when present, so an earlier message survives JSON without the key.
        if (emtyMsg != null) {
            emptyDataMessage = emtyMsg.getAsString();
        }

        JsonElement sharingBindingElement = json.get("sharingBindings");
        if (sharingBindingElement != null) {
            // toString serialises the element as JSON text, so a string value keeps its quotes and
            // an object keeps its braces.
            this.sharingBinding = sharingBindingElement.toString();
        }
        JsonElement emailFormatForSharing = json.get("emailFormatForSharingFromApp");
        // Always reassigned, so a missing key clears any earlier value to absent.
        emailFormatForSharingFromApp =
                (emailFormatForSharing != null)? Optional.of(emailFormatForSharing.getAsInt()) : Optional.absent();
        JsonElement includeUserInfo = json.get("includeUserInfo");
        if (includeUserInfo != null) {
            includeUserInfoToShare = includeUserInfo.getAsString();
        } else {
            includeUserInfoToShare = "";
        }
        // A missing key resets the template id to the -1 sentinel.
        pdfReportTemplateId = (json.get("pdfReportTemplateId") != null) ? json.get("pdfReportTemplateId").getAsInt() : -1;
    }

    /**
     * Reads the flags, scope, simple search fields and operator from listSearchOptions; fromJson
     * calls it only with a non-null, non-JsonNull element, which must be an object. Unlike the
     * integer flags in fromJson, these flags are read as JSON booleans.
     */
    private void parseSearchOptions(JsonElement listServerSearchOption, Config config) {
        JsonObject listSearchOptions = listServerSearchOption.getAsJsonObject();
        setShowAdvancedSearchButton(listSearchOptions.get("showAdvancedSearch") != null && listSearchOptions.get("showAdvancedSearch").getAsBoolean());
        setShowSimpleSearch(listSearchOptions.get("showSimpleSearch") != null && listSearchOptions.get("showSimpleSearch").getAsBoolean());
        JsonElement searchScope = listSearchOptions.get("searchScope");
        // A missing scope defaults to GLOBAL.
        setSearchScope(searchScope != null ? DataSource.Scope.fromValue(searchScope.getAsString()) : DataSource.Scope.GLOBAL);
        JsonElement searchFields = listSearchOptions.get("searchFields");
        if (searchFields != null) {
            JsonArray sFields = searchFields.getAsJsonArray();
            for (int i = 0; i < sFields.size(); i++) {
                JsonElement sField = sFields.get(i);
                // The entry all is skipped rather than expanded; each other id becomes a DataField
                // carrying only that id, appended without clearing earlier fields.
                if (!sField.getAsString().equals("all")) {
                    DataField field = new DataField();
                    field.setId(sField.getAsString());
                    simpleSearchFields.add(field);
                }
            }
        }
        JsonElement simpleOperation = listSearchOptions.get("simpleSearchOperation");
        if (simpleOperation != null) {
            // The operator is resolved against the first search field, or against null when there
            // is none.
            DataField dataField = !simpleSearchFields.isEmpty() ? (DataField) simpleSearchFields.get(0) : null;
            simpleSearchOperation = AdvancedSearchCondition.fromServerOperator(simpleOperation.getAsString(), dataField);
            // An unmatched operator and a missing key both end as CONTAINS.
            if (simpleSearchOperation == AdvancedSearchCondition.DEFAULT_VALUE) {
                simpleSearchOperation = AdvancedSearchCondition.CONTAINS;
            }
        } else {
            simpleSearchOperation = AdvancedSearchCondition.CONTAINS;
        }
        JsonElement element = listSearchOptions.get("isEnabled");
        // Only an explicit true replaces the server search conditions, looked up with the data
        // source id read earlier in fromJson.
        if (element != null && element.getAsBoolean()) {
            serverSearchOptions = ServerSearchConditionsParser.parseServerConditions(listServerSearchOption, config.getDataSourceById(getDataSourceId()));
        }
    }

    /**
     * Defaults to FULL_SCREEN, so an absent or unknown frameType still gives a full-screen type,
     * and framedView gives FRAME. Only fullScreenView also records viewMode, so the other cases
     * are never picked by fromJson as a nested full-screen control.
     */
    protected void parseFrameType(JsonObject control) {
        ControlType type = ControlType.FULL_SCREEN;
        if (control.get("frameType") != null) {
            String frameType = control.get("frameType").getAsString();
            if ("fullScreenView".equals(frameType)) {
                setControlType(ControlType.FULL_SCREEN);
                viewMode = frameType;
                return;
            } else if ("framedView".equals(frameType)) {
                type = ControlType.FRAME;
            }
        }
        setControlType(type);
    }

    @Override
    public String getDetailViewTitle() {
        return detailViewTitle;
    }

    public String getListTitle() {
        return listTitle;
    }

    @Override
    public String getViewMode() {
        return viewMode;
    }

    @Override
    public List getCellControls() {
        return cellControls;
    }

    @Override
    public String getReportFileName() {
        return reportFileName;
    }

    public void setReportFileName(String reportFileName) {
        this.reportFileName = reportFileName;
    }

    @Override
    public List getDetailViewControls() {
        return detailViewControls;
    }

    @Override
    public int getDataSourceId() {
        return dataSourceId;
    }

    @Override
    public int getEmailFormat() {
        return emailFormat;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getEmailButtonTitle() {
        return emailButtonTitle;
    }

    public void setEmailButtonTitle(String emailButtonTitle) {
        this.emailButtonTitle = emailButtonTitle;
    }

    @Override
    public String getEmailSuccessMessage() {
        return emailSuccessMessage;
    }

    public void setEmailSuccessMessage(String emailSuccessMessage) {
        this.emailSuccessMessage = emailSuccessMessage;
    }

    /**
     * Wraps every detail control into one NorranexPage; returns null, not an empty list, when
     * there are no detail controls.
     */
    @Override
    public List getPages() {
        List pages = getDetailViewControls();
        if (pages != null && !pages.isEmpty()) {
            NorranexPage page = new NorranexPage();
            page.setControls(pages);
            return Collections.singletonList(page);
        }
        return null;
    }

    public void setCellControls(List cellControls) {
        this.cellControls = cellControls;
    }

    public void setCellViewHeight(int cellViewHeight) {
        this.cellViewHeight = cellViewHeight;
    }

    @Override
    public int getCellViewHeight() {
        return cellViewHeight;
    }

    @Override
    public int getCellViewWidth() {
        return cellViewWidth;
    }

    public void setCellViewWidth(int cellViewWidth) {
        this.cellViewWidth = cellViewWidth;
    }

    @Override
    public boolean isShowHeaderPanel() {
        return showHeaderPanel;
    }

    @Override
    public boolean isShowRefreshButton() {
        return showRefreshButton;
    }

    @Override
    public boolean isShowShareButton() {
        return showShareButton;
    }

    protected void setShowShareButton(boolean showShareButton) {
        this.showShareButton = showShareButton;
    }

    @Override
    public boolean isShowAdvancedSearchButton() {
        return showAdvancedSearchButton;
    }

    public void setShowAdvancedSearchButton(boolean showAdvancedSearchButton) {
        this.showAdvancedSearchButton = showAdvancedSearchButton;
    }

    @Override
    public boolean isShowSimpleSearch() {
        return showSimpleSearch;
    }

    public void setShowSimpleSearch(boolean showSimpleSearch) {
        this.showSimpleSearch = showSimpleSearch;
    }

    public List getSimpleSearchFields() {
        return simpleSearchFields;
    }

    @Override
    public AdvancedSearchCondition getSimpleSearchOperation() {
        return simpleSearchOperation;
    }

    public void setSearchScope(DataSource.Scope searchScope) {
        this.searchScope = searchScope;
    }

    /**
     * Client options win only when server sorting is not forced and the client list is non-empty;
     * with alwaysApply false and client list [name] the result is [name], while alwaysApply true
     * returns the server list.
     */
    @Override
    public List getSortOptions() {
        return !isAlwaysApplyServerSortOptions() && clientSortOptions != null && !clientSortOptions.isEmpty() ? clientSortOptions : serverSortOptions.serverSortOptions;
    }

    @Override
    public int getCheckboxPosition() {
        return 1;
    }

    @Override
    public boolean isAlwaysApplyServerSearchWhereClause() {
        return serverSearchOptions.isAlwaysApply;
    }

    /**
     * The single key is the four-letter string null, not a null key.
     */
    @Override
    public Map getServerSearchOption() {
        return Collections.singletonMap("null", serverSearchOptions);
    }

    @Override
    public boolean isAlwaysApplyServerSortOptions() {
        return serverSortOptions.alwaysApplyServerSortOptions;
    }

    @Override
    public List getClientSortOptions() {
        return clientSortOptions;
    }

    @Override
    public void setClientSortOptions(final List clientSortOptions) {
        this.clientSortOptions = clientSortOptions;
    }

    @Override
    public List getAdvancedSearchWhereItems() {
        return advancedSearchWhereItems;
    }

    @Override
    public void setAdvancedSearchWhereItems(final List advancedSearchWhereItems) {
        this.advancedSearchWhereItems = advancedSearchWhereItems;
    }

    @Override
    public ArrayList getAddPermissions() {
        return addPermissions;
    }

    @Override
    public ArrayList getUpdatePermissions() {
        return updatePermissions;
    }

    @Override
    public ArrayList getDeletePermissions() {
        return deletePermissions;
    }

    @Override
    public boolean isAllowChangeToOwner() {
        return allowChangeToOwner;
    }

    @Override
    public List getShareOptions() {
        return shareOptions;
    }

    public boolean isCustomAddForm() {
        return isCustomAddForm;
    }

    public void setCustomAddForm(boolean customAddForm) {
        isCustomAddForm = customAddForm;
    }

    public boolean isCustomUpdateForm() {
        return isCustomUpdateForm;
    }

    public void setCustomUpdateForm(boolean customUpdateForm) {
        isCustomUpdateForm = customUpdateForm;
    }

    @Override
    public String getAddFormControlId() {
        return addFormControlId;
    }

    public void setAddFormControlId(String formControlId) {
        this.addFormControlId = formControlId;
    }

    @Override
    public String getUpdateFormControlId() {
        return updateFormControlId;
    }

    public void setUpdateFormControlId(String formControlId) {
        this.updateFormControlId = formControlId;
    }

    @Override
    public String getEmptyDataMessage() {
        return emptyDataMessage;
    }

    public void setEmptyDataMessage(String emptyDataMessage) {
        this.emptyDataMessage = emptyDataMessage;
    }

    public void setEmailFormat(final int emailFormat) {
        this.emailFormat = emailFormat;
    }

    protected void setDataSourceId(final int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public boolean isShowDetailOnScroll() {
        return showDetailOnScroll;
    }

    public void setShowDetailOnScroll(boolean showDetailOnScroll) {
        this.showDetailOnScroll = showDetailOnScroll;
    }

    @Override
    public String getSharingBinding() {
        return sharingBinding;
    }

    @Override
    public Optional getEmailFormatForSharingFromApp() {
        return emailFormatForSharingFromApp;
    }

    @Override
    public int getPdfReportTemplateId() {
        return pdfReportTemplateId;
    }

    /**
     * True for any id other than the -1 sentinel, including 0.
     */
    @Override
    public boolean hasPdfReportTemplate() {
        return pdfReportTemplateId != -1;
    }

    @Override
    public String getIncludeUserInfoToShare() {
        return includeUserInfoToShare;
    }

    @Override
    public String getDetailViewControlId() { return detailViewControlId; }

    @Override
    public boolean isAvailableForSubscribersOnly() {
        return availableForSubscribers;
    }

    public void setAvailableForSubscribersOnly(boolean availableForSubscribers) {
        this.availableForSubscribers = availableForSubscribers;
    }
}
