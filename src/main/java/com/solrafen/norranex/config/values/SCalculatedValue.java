package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.controls.DataType;
import com.solrafen.norranex.config.database.entity.DsSearchFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of a calculated field: the value the formula or data source query gave, and the
 * field type it is to be read as. Data source calculated fields also keep their search filters.
 */
public class SCalculatedValue extends SValue implements SCanBeSearched {

    private static final long serialVersionUID = 1L;

    private SValue calculatedValue;
    private DataType fieldType;
    private Map<String, DsSearchFilter> filterMap = new HashMap<>();

    public SCalculatedValue() {
    }

    public SCalculatedValue(String controlId, DataType fieldType) {
        super(controlId);
        this.fieldType = fieldType;
    }

    /**
     * Drops the calculated result; the field type and the filters stay.
     */
    @Override
    public void clear() {
        calculatedValue = null;
    }

    @Override
    public void clearDsSearchFilters() {
        filterMap.clear();
    }

    @Override
    public SCalculatedValue clone(String controlId) {
        SCalculatedValue value = new SCalculatedValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    /**
     * The result is shared, not cloned; the filter map is shared too.
     */
    protected void copyTo(SCalculatedValue value) {
        super.copyTo(value);
        value.calculatedValue = calculatedValue;
        value.fieldType = fieldType;
        value.filterMap = filterMap;
    }

    public SValue getCalculatedValue() {
        return calculatedValue;
    }

    @Override
    public Map<String, DsSearchFilter> getDsSearchFilters() {
        return filterMap;
    }

    public DataType getFieldType() {
        return fieldType;
    }

    @Override
    public boolean isEmpty() {
        return calculatedValue == null || calculatedValue.isEmpty();
    }

    public void setCalculatedValue(SValue calculatedValue) {
        this.calculatedValue = calculatedValue;
    }

    @Override
    public void setDsSearchFilters(Map<String, DsSearchFilter> searchFilters) {
        filterMap = searchFilters;
    }

    public void setFieldType(DataType fieldType) {
        this.fieldType = fieldType;
    }
}
