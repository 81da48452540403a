/*
 * Holds a list of location entries for a control, each pairing a LatLng with a description string;
 * it is empty when the list is null or has no elements.
 */
package com.solrafen.norranex.config.values;

import java.io.Serializable;
import java.util.List;

public class SLocationListValue extends SValue {
    private static final long serialVersionUID = 9024005929501164617L;
    private List<LocationListData> data;

    public SLocationListValue() {
        super();
    }

    public SLocationListValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
        this.data = null;
    }

    @Override
    public SLocationListValue clone(String newControlId) {
        SLocationListValue clone = new SLocationListValue();
        copyTo(clone);
        clone.setControlId(newControlId);
        return clone;
    }

    public List<LocationListData> getData() {
        return data;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public void setData(List<LocationListData> data) {
        this.data = data;
    }

    protected final void copyTo(SLocationListValue aClone) {
        super.copyTo(aClone);
        // Shares the list reference, so the clone and the original see the same entries.
        aClone.data = this.data;
    }

    /**
     * Fields are public and mutable. The no-argument constructor leaves both fields null, and the
     * one-argument constructor leaves description null.
     */
    public static class LocationListData implements Serializable {
        private static final long serialVersionUID = 5485845811636572980L;
        public LatLng latLng;
        public String description;

        public LocationListData() {
        }

        public LocationListData(LatLng latLng) {
            this.latLng = latLng;
        }
    }
}
