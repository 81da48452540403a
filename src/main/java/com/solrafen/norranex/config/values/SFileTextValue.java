/*
 * A file value that carries a text string next to the file path, following the same createEmpty
 * and clone pattern as the other file values.
 */
package com.solrafen.norranex.config.values;

public class SFileTextValue extends SFileValue {

    private static final long serialVersionUID = 1181016142915916194L;
    private String textValue;

    public SFileTextValue() {
        super();
    }

    public SFileTextValue(String controlId) {
        super(controlId);
    }

    public static SFileTextValue createEmpty() {
        SFileTextValue val = new SFileTextValue();
        val.setEmpty(true);
        return val;
    }

    @Override
    public SFileTextValue clone(String newControlId) {
        SFileTextValue clone = new SFileTextValue();
        copyTo(clone);
        clone.setControlId(newControlId);
        return clone;
    }

    /**
     * Not final, and SDataUploadValue's overload reaches it through super. The SFileValue overload
     * copies the path before textValue is assigned.
     */
    protected void copyTo(SFileTextValue aClone) {
        super.copyTo(aClone);
        aClone.textValue = this.textValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

}
