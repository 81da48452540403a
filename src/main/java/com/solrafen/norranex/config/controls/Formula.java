package com.solrafen.norranex.config.controls;

import java.io.Serializable;

/**
 * A formula that shows/hides or enables/disables a control. Inverted means the control is shown
 * (enabled) while the formula is false.
 */
public class Formula implements Serializable {
    private String formula = "";
    private boolean inverted;

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
