/*
 * Holds a single label string for a control. It is empty when the label is null or the empty
 * string, and clone copies the label after the base fields.
 */
package com.solrafen.norranex.config.values;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class SLabelValue extends SValue {
    private static final long serialVersionUID = -3911383995987961961L;
    private String label;

    public SLabelValue() {
        super();
    }

    public SLabelValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
        this.label = null;
    }

    @Override
    public SLabelValue clone(String newControlId) {
        SLabelValue clone = new SLabelValue();
        copyTo(clone);
        clone.setControlId(newControlId);
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can equal a plain SLabelValue; the
        // superclass equals must also agree before the labels are compared.
        if (!(o instanceof SLabelValue)) return false;
        if (!super.equals(o)) return false;
        SLabelValue that = (SLabelValue) o;
        return Objects.equals(getLabel(), that.getLabel());
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the label, so values that are equal under equals hash
        // alike.
        return Objects.hash(super.hashCode(), getLabel());
    }

    @Override
    public boolean isEmpty() {
        return StringUtils.isEmpty(label);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    protected void copyTo(SLabelValue aClone) {
        super.copyTo(aClone);
        aClone.label = this.label;
    }
}
