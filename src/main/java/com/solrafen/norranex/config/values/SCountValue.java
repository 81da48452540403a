package com.solrafen.norranex.config.values;

/**
 * The number of a counter input. It holds its number like any numeric value.
 */
public class SCountValue extends SNumericValue {

    private static final long serialVersionUID = 1L;

    public SCountValue() {
    }

    public SCountValue(String controlId) {
        super(controlId);
    }

    @Override
    public SCountValue clone(String controlId) {
        SCountValue value = new SCountValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }
}
