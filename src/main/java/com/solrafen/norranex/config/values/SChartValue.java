package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.database.entity.DsSearchFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * A chart: the path of its rendered image and the data source filters its data is loaded with.
 */
public class SChartValue extends SFileValue implements SCanBeSearched {

    private static final long serialVersionUID = 1L;

    private Map<String, DsSearchFilter> filterMap = new HashMap<>();

    public SChartValue() {
    }

    public SChartValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clearDsSearchFilters() {
        filterMap.clear();
    }

    @Override
    public SChartValue clone(String controlId) {
        SChartValue value = new SChartValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    /**
     * The copy shares the filter map.
     */
    protected void copyTo(SChartValue value) {
        super.copyTo(value);
        value.filterMap = filterMap;
    }

    @Override
    public Map<String, DsSearchFilter> getDsSearchFilters() {
        return filterMap;
    }

    @Override
    public void setDsSearchFilters(Map<String, DsSearchFilter> searchFilters) {
        filterMap = searchFilters;
    }
}
