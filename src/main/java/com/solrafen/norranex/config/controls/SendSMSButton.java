/*
 * Holds four strings for an SMS button built from a generic control: a literal number and message,
 * and the field ids that can supply each of them instead.
 */
package com.solrafen.norranex.config.controls;

/**
 * Button that opens a text message to phoneNumber (or the field phoneFieldId) with messageText
 * (or the text of the field messageTextFieldId).
 */
public class SendSMSButton extends NorranexButton {
    /**
     * Every string starts empty rather than null, so a caller can test isEmpty to choose between
     * the literal value and the field.
     */
    private String phoneNumber = "";
    /**
     * Stored exactly as given; nothing in this class parses it or strips brackets.
     */
    private String phoneFieldId = "";
    private String messageText = "";
    private String messageTextFieldId = "";

    public SendSMSButton(Control control) {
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

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageTextFieldId() {
        return messageTextFieldId;
    }

    public void setMessageTextFieldId(String messageTextFieldId) {
        this.messageTextFieldId = messageTextFieldId;
    }
}
