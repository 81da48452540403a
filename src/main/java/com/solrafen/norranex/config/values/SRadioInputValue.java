/*
 * A radio option that adds a group id and a text value to a two-state value. Only the text decides
 * emptiness and only the text is cleared, while the group id survives clear.
 */
package com.solrafen.norranex.config.values;

import android.text.TextUtils;

public class SRadioInputValue extends STwoStateValue {

    private static final long serialVersionUID = 6411643911380870426L;
    private String groupId;
    private String textValue;

    public SRadioInputValue() {
    }

    public SRadioInputValue(String controlId) {
        super(controlId);
    }

    public static SRadioInputValue createEmpty() {
        SRadioInputValue value = new SRadioInputValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public void clear() {
        // groupId and the inherited two-state data stay as they are.
        textValue = null;
    }

    @Override
    public SRadioInputValue clone(String controlId) {
        SRadioInputValue value = new SRadioInputValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SRadioInputValue value) {
        value.groupId = groupId;
        value.textValue = textValue;

        super.copyTo(value);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTextValue() {
        // Never returns null, so a missing text reaches callers as "".
        return textValue == null ? "" : textValue;
    }

    @Override
    public boolean isEmpty() {
        // True for both null and "", matching the "" that getTextValue returns in both cases.
        return TextUtils.isEmpty(textValue);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }
}
