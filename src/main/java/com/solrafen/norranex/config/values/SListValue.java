/*
 * Holds a set of strings for a list control, along with an initial set, a set of datasource items
 * and search filters. data keeps insertion order, and emptiness is computed from data alone.
 * Cloning copies the sets into new ordered sets, so either instance's sets can be changed without
 * affecting the other.
 */
package com.solrafen.norranex.config.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrafen.norranex.config.database.DatasourceItem;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SListValue extends SValue implements SCanBeSearched {

    private static final long serialVersionUID = -124953899908137408L;
    /**
     * Must stay non-null: isEmpty, clear and copyTo all dereference it, so after setData(null)
     * they throw.
     */
    private Set<String> data = new LinkedHashSet<>();
    /**
     * Jackson fills initialData and dataSourceItems from incoming JSON but leaves them out of
     * serialized output.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Set<String> initialData = new LinkedHashSet<>();
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Set<DatasourceItem> dataSourceItems;
    private Map<String, DsSearchFilter> filterMap = new HashMap<>();

    public SListValue() {
        super();
    }

    public SListValue(String controlId) {
        super(controlId);
    }

    /**
     * Because setEmpty is overridden to do nothing, the result is empty only because data starts
     * as an empty set.
     */
    public static SListValue createEmpty() {
        SListValue val = new SListValue();
        val.setEmpty(true);
        return val;
    }

    @Override
    public void clear() {
        this.dataSourceItems = null;
        this.data.clear();
    }

    @Override
    public void clearDsSearchFilters() {
        filterMap.clear();
    }

    @Override
    public SListValue clone(String newControlId) {
        SListValue clone = new SListValue();
        copyTo(clone);
        clone.setControlId(newControlId);
        return clone;
    }

    public Set<String> getData() {
        return data;
    }

    public Set<DatasourceItem> getDataSourceItems() {
        return dataSourceItems;
    }

    @Override
    public Map<String, DsSearchFilter> getDsSearchFilters() {
        return filterMap;
    }

    public Set<String> getInitialData() {
        return initialData;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void setData(Set<String> data) {
        this.data = data;
    }

    public void setDataSourceItems(Set<DatasourceItem> dataSourceItems) {
        this.dataSourceItems = dataSourceItems;
    }

    @Override
    public void setDsSearchFilters(Map<String, DsSearchFilter> searchFilters) {
        filterMap = searchFilters;
    }

    @Override
    public void setEmpty(boolean empty) {
        // setEmpty has no effect; emptiness is derived from data
    }

    public void setInitialData(Set<String> initialData) {
        this.initialData = initialData;
    }

    protected final void copyTo(SListValue aClone) {
        super.copyTo(aClone);
        aClone.data = new LinkedHashSet<>(this.data);
        // If a source set is null, the clone keeps its own default: an empty initialData, or a
        // null dataSourceItems. The DatasourceItem elements themselves are shared, and filterMap
        // is not copied.
        if (this.initialData != null) {
            aClone.initialData = new LinkedHashSet<>(this.initialData);
        }
        if (this.dataSourceItems != null) {
            aClone.dataSourceItems = new LinkedHashSet<>(this.dataSourceItems);
        }
    }
}
