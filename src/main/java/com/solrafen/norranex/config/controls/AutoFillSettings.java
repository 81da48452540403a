/*
 * Holds how a control is auto-filled from a data source: which source, an aggregate function,
 * filter and sort conditions, and a field mapping with a flag that switches it on. The constructor
 * gives every object field a non-null default, so readers get usable objects until a setter
 * replaces them.
 */
package com.solrafen.norranex.config.controls;

import com.solrafen.norranex.config.ServerSortConditions;
import com.solrafen.norranex.config.datasource.AggregateFunction;
import com.solrafen.norranex.config.datasource.ServerSearchConditions;

import java.util.ArrayList;
import java.util.List;

public class AutoFillSettings {
    private AggregateFunction aggregateFunction;
    /**
     * Has no setter; callers fill the mapping through the list returned by getFieldsMapping.
     */
    private List fieldsMapping;
    private ServerSearchConditions filterOptions;
    /**
     * Left at 0 by the constructor until setDataSourceId is called.
     */
    private int dataSourceId;
    private boolean useFieldsMapping;
    private ServerSortConditions sortOptions;

    public AutoFillSettings() {
        // Mapping starts switched off; the flag is kept apart from the list, which starts empty.
        useFieldsMapping = false;
        aggregateFunction = AggregateFunction.none();
        filterOptions = new ServerSearchConditions();
        sortOptions = new ServerSortConditions();
        fieldsMapping = new ArrayList();
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public List getFieldsMapping() {
        return fieldsMapping;
    }

    public ServerSearchConditions getFilterOptions() {
        return filterOptions;
    }

    public ServerSortConditions getSortOptions() {
        return sortOptions;
    }

    public boolean isUseFieldsMapping() {
        return useFieldsMapping;
    }

    public void setAggregateFunction(AggregateFunction autoFillAggregateFunction) {
        aggregateFunction = autoFillAggregateFunction;
    }

    public void setDataSourceId(int autoFillDataSourceId) {
        dataSourceId = autoFillDataSourceId;
    }

    public void setFilterOptions(ServerSearchConditions serverSearchConditions) {
        filterOptions = serverSearchConditions;
    }

    public void setSortOptions(ServerSortConditions serverSortConditions) {
        sortOptions = serverSortConditions;
    }

    public void setUseFieldsMapping(boolean flag) {
        useFieldsMapping = flag;
    }
}
