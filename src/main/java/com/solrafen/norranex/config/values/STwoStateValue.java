/*
 * Abstract base for values that are either checked or unchecked; it stores the flag and passes it
 * on when a value is copied.
 */
package com.solrafen.norranex.config.values;

public abstract class STwoStateValue extends SValue {

    private static final long serialVersionUID = 6514109666400793022L;
    private boolean hasChecked;

    public STwoStateValue() {
    }

    public STwoStateValue(String controlId) {
        super(controlId);
    }

    protected void copyTo(STwoStateValue value) {
        super.copyTo(value);
        value.hasChecked = hasChecked;
    }

    public boolean isChecked() {
        return this.hasChecked;
    }

    @Override
    public boolean isEmpty() {
        // A two-state value always has a state, so it never counts as empty.
        return false;
    }

    public void setChecked(boolean isChecked) {
        this.hasChecked = isChecked;
    }

}
