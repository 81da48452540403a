/*
 * Picks the datasource item that a form starts from, based on the form mode and the formType given
 * to the constructor. Outside edit mode a non-empty item is copied. When formType is 2, the item
 * is first reloaded by primary key from its data source. In edit mode the form's data source
 * action must be an UPDATE submission. The item then comes either from the current item (or its
 * parent), or from a server query built from the update-action search filter in the filter map.
 * Each query waits on DataSourceManager.selectSync and keeps the first row, and an empty item is
 * reported as null.
 */
package com.solrafen.norranex.ui.view.form;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.FormAction;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.PdfFormControl;
import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.config.controls.UniversalFormControl;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.DataSource;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.datasource.AggregateFunction;
import com.solrafen.norranex.config.datasource.DataSourceEnums;
import com.solrafen.norranex.config.datasource.DataSourceEnums.FillFormFrom;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class FormDatasourceItemAutoFiller {
    /**
     * Fixed at construction: value 1 makes edit mode return a plain copy, and value 2 makes
     * non-edit mode reload the item through getDetailViewItem.
     */
    private final int formType;

    public FormDatasourceItemAutoFiller(int formType) {
        this.formType = formType;
    }

    private DatasourceItem getDetailViewItem(DatasourceItem datasourceItem) {
        DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(
                datasourceItem.getDataSourceId());
        // No key lookup is tried for a data source that is not found, is a web service or has a
        // custom select command; a copy of the given item is returned instead.
        if (dataSource == null
                || dataSource.getType() == DataSource.Type.WEB_SERVICE
                || dataSource.getCommonSettings().isHasCustomSelectCommand()) {
            return datasourceItem.copy();
        } else {
            DatasourceItem result = updateDatasourceItemById(datasourceItem);
            // When the key lookup finds no row or fails, the copy keeps the caller supplied with
            // the item it already had.
            return result == null ? datasourceItem.copy() : result;
        }
    }

    /**
     * Gives the id of the data source's primary key field, used as the where-field id in
     * updateDatasourceItemById. Returns an empty string for a null id or an unknown data source,
     * and null when the source has no primary key field.
     */
    private String getPrimaryKeyFieldIdFromField(Integer dataSourceId) {
        if (dataSourceId == null) {
            return "";
        }

        DataSource dataSource = GlobalApplication.getInstance().getAppConfig().getDataSourceById(dataSourceId);
        if (dataSource == null) {
            return "";
        }

        DataField primaryKeyDataField = dataSource.getPrimaryKeyField();

        if (primaryKeyDataField == null) {
            return null;
        }

        return primaryKeyDataField.getId();
    }

    /**
     * Returns null when the form has no data source action, when the action is not an UPDATE
     * submission, or when the search filter is not ready; getAutoFillDatasourceItem passes that
     * null on unchanged.
     */
    private DatasourceItem getUpdateItem(DatasourceItem datasourceItem, Control control, Map<String, ? extends Serializable> formBehaviourConfigFilterMap) {
        if (formType == 1) {
            return datasourceItem.copy();
        }

        UniversalForm form;
        // The form is either the control itself or a PdfFormControl wrapped by a container
        // control; any other control gets a plain copy of the item.
        if (control instanceof UniversalForm) {
            form = (UniversalForm) control;
        } else if (control.isControlContainer() && control.getWrappedControl() instanceof PdfFormControl) {
            form = (UniversalForm) control.getWrappedControl();
        } else {
            form = null;
        }
        if (form != null) {
            FormAction updateAction = form.getDataSourceAction();
            if (updateAction == null) {
                return null;
            }
            if (DataSourceEnums.SubmissionType.UPDATE != updateAction.getSubmissionType()) {
                return null;
            }
            // With CURRENT_ITEM and a parent present, the parent's data is used and the copy also
            // records that parent as its own parent item; without a parent the item itself is
            // copied.
            if (updateAction.getFillFormFrom() == FillFormFrom.CURRENT_ITEM) {
                DatasourceItem parentDatasourceItem = datasourceItem.getParentItem();
                DatasourceItem result;

                if (parentDatasourceItem != null) {
                    result = parentDatasourceItem.copy();
                    result.setParentItem(parentDatasourceItem);
                } else {
                    result = datasourceItem.copy();
                }
                return result;
            } else {
                form.getUpdateActionServerFilter();
                // No query is run until ServerSearchConditionsHelper reports the filter map ready;
                // the form then gets no item for now.
                if (!ServerSearchConditionsHelper.isFilterReady(formBehaviourConfigFilterMap)) {
                    Timber.d("search filter is not ready");
                    return null;
                }

                return updateDatasourceItem(datasourceItem, form, updateAction, formBehaviourConfigFilterMap);
            }
        } else {
            return datasourceItem.copy();
        }
    }

    /**
     * Returns the first row of the result, or null when the item list is null or empty or when
     * selectSync throws; the exception is logged and not rethrown.
     */
    private DatasourceItem selectDatasourceItem(SelectDataQuery selectDataQuery) {
        DatasourceItem result = null;

        try {
            DataSourceSelectResult dataSourceSelectResult = DataSourceManager.getInstance().selectSync(selectDataQuery);
            List<DatasourceItem> datasourceItems = dataSourceSelectResult.getItems();
            if (datasourceItems != null && !datasourceItems.isEmpty()) {
                result = datasourceItems.get(0);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return result;
    }

    private DatasourceItem updateDatasourceItem(DatasourceItem datasourceItem,
            UniversalForm form, FormAction action, Map<String, ? extends Serializable> formBehaviourConfigFilterMap) {

        // The query takes its data source id and aggregate function from the action and its sort
        // from the form's server sort options, and starts at row 0.
        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setDataSourceId(action.getDataSourceId());
        selectDataQuery.setAggregateFunction(action.getAggregateFunction());
        selectDataQuery.setStart(0);

        selectDataQuery.setSortOptions(form.getServerSortOptions());

        // The map entry under the update-action key must be a DsSearchFilter, or this cast throws
        // ClassCastException.
        DsSearchFilter filter = (DsSearchFilter) formBehaviourConfigFilterMap
                .get(UniversalFormControl.KEY_SEARCH_CONDITIONS_UPDATE_ACTION);
        ServerSearchConditionsHelper.assignToQuery(selectDataQuery, filter);
        DatasourceItem result = selectDatasourceItem(selectDataQuery);
        if (result != null) {
            // The loaded row takes the input item's parent, so it sits in the same parent chain as
            // the item it replaces.
            result.setParentItem(datasourceItem.getParentItem());
        }

        return result;
    }

    /**
     * Asks for one row whose key equals the item's primary key. Items with a norranex primary key
     * match on the "norranex_primary_key" column. Others match on the field id from
     * getPrimaryKeyFieldIdFromField.
     */
    private DatasourceItem updateDatasourceItemById(DatasourceItem datasourceItem) {
        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setDataSourceId(datasourceItem.getDataSourceId());
        // No aggregate, a page size of 1 and a start of 0 ask for only the first matching row.
        selectDataQuery.setAggregateFunction(AggregateFunction.none());
        selectDataQuery.setPageSize(1);
        selectDataQuery.setStart(0);
        selectDataQuery.setParentDataSourceItem(datasourceItem.getParentItem());
        DataField dataField = new DataField();

        String keyId = datasourceItem.getNorranexPrimaryKey() == null ?
                getPrimaryKeyFieldIdFromField(datasourceItem.getDataSourceId()) :
                "norranex_primary_key";

        dataField.setId(keyId);
        // Example: an item with primary key "42" and no norranex key gives the single condition
        // keyField EQUALS "42", joined with AND.
        WhereItem whereItem = new WhereItem(dataField,
                AdvancedSearchCondition.EQUALS,
                datasourceItem.getPrimaryKey(), "AND");
        selectDataQuery.setWhereItems(Collections.singletonList(whereItem));
        return selectDatasourceItem(selectDataQuery);
    }

    public DatasourceItem getAutoFillDatasourceItem(Control control, DatasourceItem datasourceItem,
                                                    int formMode,
                                                    Map<String,
                                                            ? extends Serializable> formBehaviourConfigFilterMap) {
        DatasourceItem result;
        // Outside edit mode a null or empty item gives null without any query; with formType 2 a
        // non-empty item is reloaded, and with other types it is copied.
        if (formMode != SFormValue.MODE_EDIT) {
            if (formType == 2 && datasourceItem != null && !datasourceItem.isEmpty()) {
                result = getDetailViewItem(datasourceItem);
            } else if (datasourceItem != null && !datasourceItem.isEmpty()) {
                result = datasourceItem.copy();
            } else {
                result = null;
            }
        } else {
            result = getUpdateItem(datasourceItem, control, formBehaviourConfigFilterMap);
        }
        // An empty non-null result is turned into null, so callers receive either null or a
        // non-empty item.
        return (result == null || !result.isEmpty()) ? result : null;
    }

}
