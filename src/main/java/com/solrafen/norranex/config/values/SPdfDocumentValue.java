/*
 * Concrete PDF document value that gets all of its state and copying from the PDF document base.
 */
package com.solrafen.norranex.config.values;

public class SPdfDocumentValue extends SPdfDocumentValueBase {

    private static final long serialVersionUID = -3326431110653156062L;

    public SPdfDocumentValue() {
    }

    public SPdfDocumentValue(String controlId) {
        super(controlId);
    }

    public static SPdfDocumentValue createEmpty() {
        SPdfDocumentValue value = new SPdfDocumentValue();
        // Marks the value as empty through the inherited flag; this class does not override
        // isEmpty.
        value.setEmpty(true);
        return value;
    }

    @Override
    public SPdfDocumentValue clone(String controlId) {
        SPdfDocumentValue value = new SPdfDocumentValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }
}
