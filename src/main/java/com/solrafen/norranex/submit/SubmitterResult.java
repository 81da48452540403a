package com.solrafen.norranex.submit;

import com.solrafen.norranex.submit.actionResult.ActionResult;

import java.util.List;

/**
 * What a submission gives back: the result of each action, the report description (online only)
 * and how the form wants the outcome shown.
 */
public class SubmitterResult {
    private final List<ActionResult> actionResults;
    private final Report report;
    private final boolean showMessages;
    private final String successfulSubmitMessage;

    public SubmitterResult(List<ActionResult> actionResults, Report report, boolean showMessages,
            String successfulSubmitMessage) {
        this.actionResults = actionResults;
        this.report = report;
        this.showMessages = showMessages;
        this.successfulSubmitMessage = successfulSubmitMessage;
    }

    public List<ActionResult> getActionResults() {
        return actionResults;
    }

    public Report getReport() {
        return report;
    }

    public boolean isShowMessages() {
        return showMessages;
    }

    public String getSuccessfulSubmitMessage() {
        return successfulSubmitMessage;
    }
}
