/*
 * Holds the listings found for a control and the query text. isEmpty is true for a null or empty
 * list, so setting data to null behaves like clearing it.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.controls.Business;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of business listings and the search text they were found with.
 */
public class SBusinessListValue extends SValue {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so getData returns a list rather than null until setData passes
     * null.
     */
    private List<Business> data = new ArrayList<>();
    private String query;

    public SBusinessListValue() {
    }

    public SBusinessListValue(String controlId) {
        super(controlId);
    }

    /**
     * Drops the listings; the search text stays.
     */
    @Override
    public void clear() {
        data = new ArrayList<>();
    }

    @Override
    public SBusinessListValue clone(String controlId) {
        SBusinessListValue value = new SBusinessListValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected void copyTo(SBusinessListValue value) {
        super.copyTo(value);
        // The copy gets its own list holding the same Business objects, so adding or removing
        // listings on one leaves the other unchanged.
        value.data = data == null ? null : new ArrayList<>(data);
        value.query = query;
    }

    public List<Business> getData() {
        return data;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public void setData(List<Business> data) {
        this.data = data;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
