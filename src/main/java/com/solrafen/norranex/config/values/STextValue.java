/*
 * Holds one text string for a control. A null text reads back as "" and counts as empty. Equality
 * adds the text to the exact-class and control-id check made in SValue.
 */
package com.solrafen.norranex.config.values;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class STextValue extends SValue {

    private static final long serialVersionUID = 3909474602028721325L;
    private String textValue;

    public STextValue() {
    }

    public STextValue(String controlId) {
        super(controlId);
    }

    public static STextValue createEmpty() {
        STextValue value = new STextValue();
        // setEmpty does nothing in SValue, so the value is empty only because textValue starts as
        // null.
        value.setEmpty(true);
        return value;
    }

    @Override
    public void clear() {
        this.textValue = null;
    }

    @Override
    public STextValue clone(String controlId) {
        STextValue value = new STextValue(controlId);
        copyTo(value);
        // Needed after copyTo, which overwrites the controlId given to the constructor with this
        // value's own.
        value.setControlId(controlId);
        return value;
    }

    protected void copyTo(STextValue value) {
        super.copyTo(value);
        value.textValue = textValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof STextValue)) return false;
        if (!super.equals(o)) return false;
        STextValue sTextValue = (STextValue) o;
        // Compared through getTextValue, so a null text and "" are equal.
        return Objects.equals(getTextValue(), sTextValue.getTextValue());
    }

    public String getTextValue() {
        return this.textValue == null ? "" : this.textValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getTextValue());
    }

    @Override
    public boolean isEmpty() {
        // Reads the raw field: null and "" both count as empty.
        return StringUtils.isEmpty(textValue);
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

}
