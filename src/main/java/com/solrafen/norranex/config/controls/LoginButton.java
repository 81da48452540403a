package com.solrafen.norranex.config.controls;

/**
 * Button that logs the user in; mode names the login provider, operationName and consumerId the
 * server operation.
 */
public class LoginButton extends NorranexButton {
    private String mode = "";
    private String operationName = "";
    private int consumerId;

    public LoginButton(Control control) {
        super(control);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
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
