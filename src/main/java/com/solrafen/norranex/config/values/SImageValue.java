/*
 * A file value for images that adds no fields of its own; createEmpty and clone return
 * SImageValue, and emptiness and equality come from the inherited path.
 */
package com.solrafen.norranex.config.values;

public class SImageValue extends SFileValue {

    private static final long serialVersionUID = 1181016142915916194L;

    public SImageValue() {
        super();
    }

    public SImageValue(String controlId) {
        super(controlId);
    }

    public static SImageValue createEmpty() {
        SImageValue val = new SImageValue();
        val.setEmpty(true);
        return val;
    }

    @Override
    public SImageValue clone(String newControlId) {
        SImageValue clone = new SImageValue();
        copyTo(clone);
        clone.setControlId(newControlId);
        return clone;
    }

}
