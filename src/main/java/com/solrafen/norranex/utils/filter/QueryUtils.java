/*
 * Builds and fills SelectDataQuery objects for list-style controls from their data source, sort
 * options, server search filter and configured where items. createQueryForControl makes a base
 * query; getSimpleSearchQuery adds free-text search over fields chosen by getSimpleSearchFields
 * and then calls assignSearchFilter, which picks where items by control type. Report lists get
 * generated form-id and app-database filters, address lists and shopping carts get a current-user
 * restriction prepended, and other controls use either the server filter or their own where items.
 * Most methods read the application config from the GlobalApplication singleton, so it must be
 * loaded before they run.
 */
package com.solrafen.norranex.utils.filter;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.AdvancedControl;
import com.solrafen.norranex.config.controls.AdvancedControlBase;
import com.solrafen.norranex.config.controls.ControlType;
import com.solrafen.norranex.config.controls.FormReportList;
import com.solrafen.norranex.config.controls.ShoppingCart;
import com.solrafen.norranex.config.controls.dynamic.AdvancedAddressList;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class QueryUtils {

    /**
     * Chooses where items by the control's runtime type, testing the types in order; ShoppingCart
     * is assignable to AdvancedControlBase, so it must be tested before the general branch or it
     * would lose the user restriction. Each branch either writes to selectDataQuery itself and
     * returns, or leaves whereItems for the final setWhereItems call; a control of none of these
     * types leaves the query untouched.
     */
    public static void assignSearchFilter(AdvancedControl control, SelectDataQuery selectDataQuery,
                                          DsSearchFilter searchFilter) {
        // Only the report-list path and the own-items path of the general branch reach the final
        // assignment, and both set this first.
        List<WhereItem> whereItems = null;
        if (control instanceof FormReportList) {
            FormReportList reportList = (FormReportList) control;
            whereItems = createWhereItem(GlobalApplication.getInstance().getAppConfig().getAppDbId(), reportList);
        } else {
            if (control instanceof AdvancedAddressList) {
                AdvancedAddressList addressList = (AdvancedAddressList) control;
                // The control's own where items replace the server filter unless the control
                // forces the server clause or has no items configured.
                if (addressList.isAlwaysApplyServerSearchWhereClause() || addressList.getAdvancedSearchWhereItems() == null || addressList
                        .getAdvancedSearchWhereItems()
                        .isEmpty()) {
                    ServerSearchConditionsHelper.assignToQuery(selectDataQuery, searchFilter);
                } else {
                    selectDataQuery.setWhereItems(addressList.getAdvancedSearchWhereItems());
                }

                // The restriction needs the data source named by the query, which the caller must
                // already have set; without it the query keeps only the items assigned above.
                DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(selectDataQuery
                        .getDataSourceId());
                if (dataSource == null) {
                    return;
                }

                // Restrict results to the current user
                List innerWhereItems = new ArrayList();
                DataField dataField = dataSource
                        .getFieldById("norranex_userid");
                WhereItem innerWhereItem = new WhereItem(dataField, AdvancedSearchCondition.EQUALS,
                        String.valueOf(GlobalApplication.getInstance().getUserInfo().getID()), "AND");
                innerWhereItems.add(innerWhereItem);
                // The user condition goes first and the existing items follow, so for user 42 and
                // items [A, B] the list becomes [norranex_userid EQUALS "42", A, B].
                innerWhereItems.addAll(selectDataQuery.getWhereItems());
                selectDataQuery.setWhereItems(innerWhereItems);
                return;

            } else if (control instanceof ShoppingCart) {
                // Same handling as the address list, including the current-user restriction.
                AdvancedControlBase shoppingCart = (ShoppingCart) control;
                if (shoppingCart.isAlwaysApplyServerSearchWhereClause() || shoppingCart.getAdvancedSearchWhereItems() == null || shoppingCart
                        .getAdvancedSearchWhereItems()
                        .isEmpty()) {
                    ServerSearchConditionsHelper.assignToQuery(selectDataQuery, searchFilter);
                } else {
                    selectDataQuery.setWhereItems(shoppingCart.getAdvancedSearchWhereItems());
                }

                DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(selectDataQuery
                        .getDataSourceId());
                if (dataSource == null) {
                    return;
                }

                // Restrict results to the current user
                List innerWhereItems = new ArrayList();
                DataField dataField = dataSource.getFieldById("norranex_userid");
                WhereItem innerWhereItem = new WhereItem(dataField, AdvancedSearchCondition.EQUALS,
                        String.valueOf(GlobalApplication.getInstance().getUserInfo().getID()), "AND");
                innerWhereItems.add(innerWhereItem);
                innerWhereItems.addAll(selectDataQuery.getWhereItems());
                selectDataQuery.setWhereItems(innerWhereItems);
                return;

            } else if (control instanceof AdvancedControlBase) {
                AdvancedControlBase advancedControl = (AdvancedControlBase) control;
                // Unlike the two branches above, no user restriction is added here.
                if (advancedControl.isAlwaysApplyServerSearchWhereClause() || advancedControl.getAdvancedSearchWhereItems() == null || advancedControl
                        .getAdvancedSearchWhereItems()
                        .isEmpty()) {
                    ServerSearchConditionsHelper.assignToQuery(selectDataQuery, searchFilter);
                    return;
                } else {
                    whereItems = advancedControl.getAdvancedSearchWhereItems();
                }
            } else {
                return;
            }
        }
        selectDataQuery.setWhereItems(whereItems);
    }

    /**
     * Starts a fresh query with the control's data source and sort options and applies the server
     * filter; frames ask for Integer.MAX_VALUE rows so every record arrives in one page.
     */
    public static SelectDataQuery createQueryForControl(AdvancedControl control,
                                                        DsSearchFilter serverFilter) {
        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setDataSourceId(control.getDataSourceId());
        selectDataQuery.setSortOptions(control.getSortOptions());

        ServerSearchConditionsHelper.assignToQuery(selectDataQuery, serverFilter);

        if (ControlType.FRAME.equals(control.getControlType())) {
            selectDataQuery.setPageSize(Integer.MAX_VALUE);
        }
        return selectDataQuery;
    }


    /**
     * Builds the report-list filter as two bracketed groups followed by the control's own items.
     * For form ids ["7", "9"] and appDbId 3 the list is: left bracket, formId = 7 (OR), formId = 9
     * (OR), right bracket, left bracket, appDbId = 3 (OR), appDbId IS NULL (OR), right bracket.
     * The DataField objects are created here with only an id instead of being looked up in a data
     * source.
     */
    private static List createWhereItem(Integer appDbId, FormReportList control) {
        List whereItemList = new ArrayList();
        WhereItem whereItem = null;

        //This where items used for getting reports from repository by list of formIds
        whereItemList.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
        for (String id : (List<String>) control.getFormIds()) {
            DataField dataField = new DataField();
            dataField.setId("formId");
            whereItem = new WhereItem(dataField, AdvancedSearchCondition.EQUALS, id, "OR");
            whereItemList.add(whereItem);
        }

        whereItemList.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));

        //This where items limit reports to the given appDbId or to reports without one
        DataField dataField = new DataField();
        dataField.setId("appDbId");

        whereItemList.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
        whereItemList.add(new WhereItem(dataField, AdvancedSearchCondition.EQUALS, Integer
                .toString(appDbId), "OR"));
        whereItemList.add(new WhereItem(dataField, AdvancedSearchCondition.IS_NULL, "", "OR"));
        whereItemList.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));

        List<WhereItem> advancedWhereItems = control.getAdvancedSearchWhereItems();
        if (advancedWhereItems != null) {
            //If user defined his where items simple add them to query so where items looks like: formId in list and appDbId in (x, null) and user defined item
            whereItemList.addAll(advancedWhereItems);
        }

        return whereItemList;
    }

    /**
     * Collects the fields of the data source that are not hidden and are of type address, numeric
     * or text, in the iteration order of its field map; serves as the fallback search field list.
     */
    private static List getAllDataSourceFields(int dataSourceId) {
        List fields = new ArrayList();
        DataSource ds = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);

        for (Map.Entry<String, DataField> entry : ds.getFields().entrySet()) {

            DataField dataField = entry.getValue();

            // Only address, numeric and text fields are searchable
            boolean canSearch = "address".equals(dataField.getFieldType())
                    || "numeric".equals(dataField.getFieldType())
                    || "text".equals(dataField.getFieldType());

            if (!dataField.isHidden() && canSearch) {
                fields.add(dataField);
            }
        }

        return fields;
    }

    /**
     * Report lists always search on the reportName and reportContentType fields of their data
     * source. Other AdvancedControlBase controls use their configured simple search fields and,
     * when that list is empty, have every visible searchable field of their data source added to
     * it. Any other control yields null.
     */
    public static List getSimpleSearchFields(AdvancedControl control) {
        List simpleSearchFields = null;
        if (control instanceof FormReportList) {
            FormReportList reportControl = (FormReportList) control;
            simpleSearchFields = new ArrayList();
            DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(reportControl
                    .getDataSourceId());
            simpleSearchFields.add(dataSource.getFieldById("reportName"));
            simpleSearchFields.add(dataSource.getFieldById("reportContentType"));
        } else if (control instanceof AdvancedControlBase) {
            AdvancedControlBase advancedControl = (AdvancedControlBase) control;
            simpleSearchFields = advancedControl.getSimpleSearchFields();
            if (simpleSearchFields.isEmpty()) {
                simpleSearchFields.addAll(getAllDataSourceFields(advancedControl.getDataSourceId()));
            }
        }
        return simpleSearchFields;
    }

    /**
     * Reuses the caller's query or creates one when it is null, then sets the search text and data
     * source, replaces the where items through assignSearchFilter, and asks for all rows in one
     * page with the control's sort options.
     */
    public static SelectDataQuery getSimpleSearchQuery(AdvancedControl control, String simpleSearchText,
                                                       SelectDataQuery query,
                                                       DsSearchFilter serverFilter) {
        if (query == null) {
            query = new SelectDataQuery();
        }

        List simpleSearchFields = getSimpleSearchFields(control);


        query.setSearchText(simpleSearchText);
        // With search fields the text is bound to those fields and to the control's simple search
        // operation; with none, only the text is set.
        if (!simpleSearchFields.isEmpty()) {
            query.setSearchText(simpleSearchText, simpleSearchFields, control.getSimpleSearchOperation());
        } else {
            query.setSearchText(simpleSearchText);
        }

        // Runs after the search text and the data source are set, so the where items come from
        // the control and filter and not from the caller's query, and the current-user
        // restriction finds its data source.
        query.setDataSourceId(control.getDataSourceId());
        assignSearchFilter(control, query, serverFilter);
        query.setPageSize(Integer.MAX_VALUE);
        query.setSortOptions(control.getSortOptions());
        return query;
    }
}
