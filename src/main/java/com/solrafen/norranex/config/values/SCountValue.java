package com.solrafen.norranex.config.values;

/**
 * The number of a counter input. It holds its number like any numeric value.
 */
public class SCountValue extends SNumericValue {

    private static final long serialVersionUID = 1L;

    /**
     * The primary key of the data-source item whose count this is, when the counter sits in a
     * list cell; null otherwise.
     */
    private String dsItemPrimaryKey;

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
        value.dsItemPrimaryKey = dsItemPrimaryKey;
        return value;
    }

    public String getDsItemPrimaryKey() {
        return dsItemPrimaryKey;
    }

    public void setDsItemPrimaryKey(String dsItemPrimaryKey) {
        this.dsItemPrimaryKey = dsItemPrimaryKey;
    }
}
