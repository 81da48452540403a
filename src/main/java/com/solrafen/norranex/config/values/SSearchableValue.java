/*
 * Carries a map of data source search filters keyed by string. The value never reports empty, and
 * its filters are cleared through clearDsSearchFilters, not through clear.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.database.entity.DsSearchFilter;

import java.util.HashMap;
import java.util.Map;

public class SSearchableValue extends SValue implements SCanBeSearched {

    private static final long serialVersionUID = 7942814990118980355L;

    /**
     * The map starts out empty but can be replaced through setDsSearchFilters.
     */
    private Map<String, DsSearchFilter> conditions = new HashMap<>();

    public SSearchableValue() {
    }

    public SSearchableValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
    }

    @Override
    public void clearDsSearchFilters() {
        // This empties the map object in place, so any value that shares this map also loses its
        // filters.
        conditions.clear();
    }

    @Override
    public SValue clone(String controlId) {
        SSearchableValue value = new SSearchableValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected void copyTo(SSearchableValue value) {
        super.copyTo(value);
        // The copy gets the same map object, so filters added to or cleared from either value show
        // up in both.
        value.conditions = conditions;
    }

    @Override
    public Map<String, DsSearchFilter> getDsSearchFilters() {
        return conditions;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so a value of this kind never counts as empty whatever filters it holds.
        return false;
    }

    @Override
    public void setDsSearchFilters(Map<String, DsSearchFilter> conditions) {
        this.conditions = conditions;
    }
}
