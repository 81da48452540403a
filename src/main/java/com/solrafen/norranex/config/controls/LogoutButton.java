/*
 * Config of a logout button, built either from a Control or from just a control id, holding the
 * logout mode, the confirmation flag, an operation name and a consumer id.
 */
package com.solrafen.norranex.config.controls;

/**
 * Button that logs the user out, after a confirmation when needConfirmation is set.
 */
public class LogoutButton extends NorranexButton {
    private String mode = "";
    private boolean needConfirmation;
    private String operationName = "";
    private int consumerId;

    public LogoutButton(Control control) {
        super(control);
    }

    /**
     * Sets only the control id; every other field keeps its default of empty strings, false and a
     * consumer id of 0.
     */
    public LogoutButton(String controlId) {
        setControlId(controlId);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isNeedConfirmation() {
        return needConfirmation;
    }

    public void setNeedConfirmation(boolean needConfirmation) {
        this.needConfirmation = needConfirmation;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public int getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }
}
