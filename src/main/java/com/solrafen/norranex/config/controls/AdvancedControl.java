/*
 * Declares what a configurable data control must expose beyond Control and ServerFilteredControl:
 * search and sort settings, sharing and email options, add, update and delete permissions, detail
 * and form view links, cell sizes and PDF report settings. Most members are read-only getters. The
 * advanced search where items and the client sort options are the only values callers can replace
 * through it. The collections use raw types, so the compiler does not check what they hold.
 */
package com.solrafen.norranex.config.controls;

import com.google.common.base.Optional;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.interfaces.ServerFilteredControl;

import java.util.ArrayList;
import java.util.List;

public interface AdvancedControl extends Control, ServerFilteredControl {
    public boolean isAlwaysApplyServerSearchWhereClause();

    public boolean isAlwaysApplyServerSortOptions();

    public List getAdvancedSearchWhereItems();

    public AdvancedSearchCondition getSimpleSearchOperation();

    public boolean isShowSimpleSearch();

    public boolean isShowRefreshButton();

    public boolean isShowShareButton();

    public boolean isAllowChangeToOwner();

    public List getClientSortOptions();

    public List getShareOptions();

    public String getEmptyDataMessage();

    public int getDataSourceId();

    public String getViewMode();

    public List getCellControls();

    public String getSubject();

    public String getEmailAddress();

    public String getMessage();

    public int getEmailFormat();

    /**
     * Uses Guava's Optional, so callers test presence instead of checking for null.
     */
    public Optional getEmailFormatForSharingFromApp();

    public List getSortOptions();

    public List getDetailViewControls();

    public String getIncludeUserInfoToShare();

    /**
     * The permission getters return ArrayList rather than List, so implementations must supply
     * that concrete type.
     */
    public ArrayList getAddPermissions();

    public ArrayList getUpdatePermissions();

    public ArrayList getDeletePermissions();

    /**
     * Pairs with getPdfReportTemplateId, letting callers check for a template before they use its
     * id.
     */
    public boolean hasPdfReportTemplate();

    public int getPdfReportTemplateId();

    public String getAddFormControlId();

    public String getUpdateFormControlId();

    public String getDetailViewControlId();

    public String getReportFileName();

    public boolean isShowAdvancedSearchButton();

    public int getCellViewWidth();

    public int getCellViewHeight();

    public String getSharingBinding();

    public int getCheckboxPosition();

    public String getEmailSuccessMessage();

    public String getDetailViewTitle();

    /**
     * Replaces the list later returned by getAdvancedSearchWhereItems, so search conditions can
     * change after the control is built.
     */
    public void setAdvancedSearchWhereItems(List advancedSearchWhereItems);

    public void setClientSortOptions(List clientSortOptions);

    public boolean isShowHeaderPanel();

    public String getEmailButtonTitle();
}
