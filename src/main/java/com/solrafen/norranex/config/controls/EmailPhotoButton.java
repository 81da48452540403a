package com.solrafen.norranex.config.controls;

/**
 * Button that takes a photo and e-mails it to emailAddress with subject.
 */
public class EmailPhotoButton extends NorranexButton {
    private String emailAddress = "";
    private String subject = "";

    public EmailPhotoButton(Control control) {
        super(control);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
