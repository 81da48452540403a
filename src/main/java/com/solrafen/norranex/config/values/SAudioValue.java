package com.solrafen.norranex.config.values;

/**
 * A recorded or played audio file, held by its path.
 */
public class SAudioValue extends SFileValue {

    private static final long serialVersionUID = 1L;

    public SAudioValue() {
    }

    public SAudioValue(String controlId) {
        super(controlId);
    }

    /**
     * setEmpty does nothing, so this is just a fresh value with no path and no controlId.
     */
    public static SAudioValue createEmpty() {
        SAudioValue value = new SAudioValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SAudioValue clone(String controlId) {
        SAudioValue value = new SAudioValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }
}
