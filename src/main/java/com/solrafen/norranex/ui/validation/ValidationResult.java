package com.solrafen.norranex.ui.validation;

import com.solrafen.norranex.common.LocalizedString;

/**
 * Outcome of a validation: status 0 is valid, any other status an error with an optional message,
 * the control that failed and the page to show when no control is named. OK is shared: callers
 * compare against it by identity and never change it.
 */
public class ValidationResult {
    public static final ValidationResult OK = new ValidationResult(0);

    private final int status;
    private LocalizedString message;
    private String controlId;
    private int page;

    public ValidationResult() {
        this(0);
    }

    public ValidationResult(int status) {
        this(status, null);
    }

    public ValidationResult(int status, LocalizedString message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public LocalizedString getMessage() {
        return message;
    }

    public void setMessage(LocalizedString message) {
        this.message = message;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
