/*
 * Loads the value of a datasource-calculated control by running an aggregate select against its
 * datasource and wrapping the outcome as a calculated value. refresh builds the query from the
 * control's data source id, aggregate function and server sort options, plus the search filter's
 * conditions. It then applies the cache setting and runs the query through selectSync. A filter
 * that is not ready yields null, and a failed select throws a RuntimeException with its error
 * code. A successful select is turned into a value by onSuccess.
 */
package com.solrafen.norranex.formulas.tasks;

import com.solrafen.norranex.config.controls.DSCalculatedField;
import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.database.DataSourceManager;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.DsValueMapper;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;
import com.solrafen.norranex.config.database.entity.value.DsValue;
import com.solrafen.norranex.config.database.query.DataSourceSelectResult;
import com.solrafen.norranex.config.database.query.SelectDataQuery;
import com.solrafen.norranex.config.values.SCalculatedValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.ui.view.DSFieldHelper;
import com.solrafen.norranex.utils.ServerSearchConditionsHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class DSCalculatedFieldTask {
    private final DSCalculatedField control;
    /**
     * Copied into each query by refresh; true lets the select be answered from cache.
     */
    private boolean allowCache = true;

    public DSCalculatedFieldTask(DSCalculatedField control) {
        this.control = control;
    }

    private static SelectDataQuery getSelectQuery(DSCalculatedField control, DsSearchFilter filter) {
        SelectDataQuery query = new SelectDataQuery();

        query.setAggregateFunction(control.getAggregateFunction());
        query.setDataSourceId(control.getDataSourceId());
        query.setSortOptions(control.getServerSortOptions().serverSortOptions);
        ServerSearchConditionsHelper.assignToQuery(query, filter);

        return query;
    }

    /**
     * Blocks in selectSync; a failed result is raised as an unchecked exception carrying the error
     * code.
     */
    SValue loadData(SelectDataQuery query) throws IOException {
        DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(query);
        if (!result.isSuccess()) {
            int errorCode = result.getErrorCode();
            throw new RuntimeException("Error code = " + errorCode);
        } else {
            return onSuccess(result);
        }
    }

    /**
     * Always returns a calculated value wrapping a fresh value of the control's type. Only the
     * "result" column of the first row fills it, so no rows or no such column leave it as created.
     */
    public SValue onSuccess(DataSourceSelectResult result) {
        List<DatasourceItem> items = result.getItems();
        SValue newValue = DSFieldHelper.getDSFieldNewValue(control);
        newValue.setControlId(control.getControlId());
        DataType dataType = DSFieldHelper.getFieldType(control);
        SCalculatedValue calculatedValue = new SCalculatedValue(control.getControlId(), dataType);
        calculatedValue.setCalculatedValue(newValue);
        if (items != null && !items.isEmpty()) {
            DatasourceItem item = items.get(0);
            Map<String, DsValue> values = item.getValues();
            control.getAggregateFunction().getAffectedField();
            if (values.containsKey("result")) {
                SValueAdapter.fromString(newValue, DsValueMapper.getStringFor(values.get("result")));
            }
        }
        return calculatedValue;
    }

    public SValue refresh(DsSearchFilter filter) throws IOException {
        // A filter that is not ready returns null without querying.
        if (!filter.isReady()) {
            Timber.d("search filter is not ready");
            return null;
        } else {
            SelectDataQuery query = getSelectQuery(control, filter);
            query.setAllowSelectFromCache(allowCache);
            return loadData(query);
        }
    }

    public void setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
    }
}
