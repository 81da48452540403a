package com.solrafen.norranex.submit.actionResult;

import com.solrafen.norranex.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of one submit action: success flag, the server's result text and how to show it
 * (responseType "html", "message", "status" or "url"), and the reports the server shared.
 */
public class ActionResult {
    private boolean success;
    private String result;
    private String responseType;
    private String actionType;
    protected final List<SharedReport> reports = new ArrayList<>();

    public ActionResult() {
    }

    public ActionResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public List<SharedReport> getReports() {
        return reports;
    }

    /**
     * Whether the submission may stay queued for another try with this result among its results.
     * A success never prevents it; a failure the server gave is final.
     */
    public boolean isRecoverableAfterError() {
        return success;
    }

    /**
     * Whether a failure with this result stops the remaining submit tasks.
     */
    public boolean failNextOnError() {
        return false;
    }
}
