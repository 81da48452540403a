/*
 * Holds the number a call button dials, given directly or as a field id, with both starting empty.
 */
package com.solrafen.norranex.config.controls;

/**
 * Button that dials phoneNumber, or the number held by the field phoneFieldId.
 */
public class CallButton extends NorranexButton {
    private String phoneNumber = "";
    private String phoneFieldId = "";

    public CallButton(Control control) {
        super(control);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneFieldId() {
        return phoneFieldId;
    }

    public void setPhoneFieldId(String phoneFieldId) {
        this.phoneFieldId = phoneFieldId;
    }
}
