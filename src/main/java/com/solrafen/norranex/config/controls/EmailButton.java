/*
 * Config of an e-mail button copied from a Control, holding a fixed address and text alongside the
 * ids of the fields that can supply them; each of the four strings is set by its setter and read
 * back unchanged.
 */
package com.solrafen.norranex.config.controls;

/**
 * Button that opens an e-mail. Address and text come from the config, or from the fields
 * emailFieldId and emailTextFieldId.
 */
public class EmailButton extends NorranexButton {
    private String emailAddress = "";
    /**
     * These field ids are plain strings, not the FieldId type the inputs use, and all four values
     * start empty rather than null.
     */
    private String emailFieldId = "";
    private String emailText = "";
    private String emailTextFieldId = "";

    public EmailButton(Control control) {
        super(control);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailFieldId() {
        return emailFieldId;
    }

    public void setEmailFieldId(String emailFieldId) {
        this.emailFieldId = emailFieldId;
    }

    public String getEmailText() {
        return emailText;
    }

    public void setEmailText(String emailText) {
        this.emailText = emailText;
    }

    public String getEmailTextFieldId() {
        return emailTextFieldId;
    }

    public void setEmailTextFieldId(String emailTextFieldId) {
        this.emailTextFieldId = emailTextFieldId;
    }
}
