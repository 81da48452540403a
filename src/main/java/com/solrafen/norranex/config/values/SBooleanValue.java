package com.solrafen.norranex.config.values;

/**
 * A check box. Besides the checked flag it carries the texts the control submits for the two
 * states.
 */
public class SBooleanValue extends STwoStateValue {

    private static final long serialVersionUID = 1L;

    private String yesValue;
    private String noValue;

    public SBooleanValue() {
    }

    public SBooleanValue(String controlId) {
        super(controlId);
    }

    public static SBooleanValue createEmpty() {
        SBooleanValue value = new SBooleanValue();
        value.setEmpty(true);
        return value;
    }

    /**
     * Only the checked flag is reset; the yes and no texts belong to the control.
     */
    @Override
    public void clear() {
        setChecked(false);
    }

    @Override
    public SBooleanValue clone(String controlId) {
        SBooleanValue value = new SBooleanValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected void copyTo(SBooleanValue value) {
        super.copyTo(value);
        value.yesValue = yesValue;
        value.noValue = noValue;
    }

    public String getNoValue() {
        return noValue;
    }

    public String getYesValue() {
        return yesValue;
    }

    public void setNoValue(String noValue) {
        this.noValue = noValue;
    }

    public void setYesValue(String yesValue) {
        this.yesValue = yesValue;
    }
}
