package com.solrafen.norranex.config.controls;

/**
 * Button that submits its form. In "General" mode the form is submitted the usual way; otherwise
 * the custom command is sent.
 */
public class SubmitButton extends NorranexButton {
    private String submitMode = "General";
    private boolean ignoreValidation;
    private boolean showMessages;
    private String customCommand = "";

    public SubmitButton(Control control) {
        super(control);
    }

    public boolean isGeneralMode() {
        return "General".equalsIgnoreCase(submitMode);
    }

    public void setSubmitMode(String submitMode) {
        this.submitMode = submitMode;
    }

    public void setIgnoreValidation(boolean ignoreValidation) {
        this.ignoreValidation = ignoreValidation;
    }

    public boolean isShowMessages() {
        return showMessages;
    }

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    public String getCustomCommand() {
        return customCommand;
    }

    public void setCustomCommand(String customCommand) {
        this.customCommand = customCommand;
    }
}
