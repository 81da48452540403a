/*
 * Holds a share button's settings, built from a generic control: e-mail address, subject and
 * message text, a list of share options, and two flags, one for attaching a screenshot and one for
 * keeping the predefined text fixed.
 */
package com.solrafen.norranex.config.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * Button that shares the form: by e-mail (address, subject, message) or through the share options
 * listed; sharePredefinedOnly keeps the user from editing the predefined text.
 */
public class ShareButton extends NorranexButton {
    /**
     * The text fields start empty rather than null.
     */
    private String emailAddress = "";
    private String subject = "";
    private String message = "";
    /**
     * Has no setter. getShareOptions returns this list itself, not a copy, so callers fill it
     * through the getter and their changes stay on this button.
     */
    private List<String> shareOptions = new ArrayList<>();
    /**
     * Both flags start false until their setters run.
     */
    private boolean attachScreenshot;
    private boolean sharePredefinedOnly;

    public ShareButton(Control control) {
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getShareOptions() {
        return shareOptions;
    }

    public boolean isAttachScreenshot() {
        return attachScreenshot;
    }

    public void setAttachScreenshot(boolean attachScreenshot) {
        this.attachScreenshot = attachScreenshot;
    }

    public boolean isSharePredefinedOnly() {
        return sharePredefinedOnly;
    }

    public void setSharePredefinedOnly(boolean sharePredefinedOnly) {
        this.sharePredefinedOnly = sharePredefinedOnly;
    }
}
