package com.solrafen.norranex.submit.handlers;

import android.content.Intent;

import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.submit.actionResult.ActionResult;
import com.solrafen.norranex.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the reports shared by the results of a submission according to the form's sharing mode.
 */
abstract class ReportHandler {

    public void handleResults(List<ActionResult> actionResults) {
        if (actionResults == null) {
            return;
        }
        List<SharedReport> reports = new ArrayList<>();
        for (ActionResult result : actionResults) {
            if (result != null && result.isSuccess()) {
                for (SharedReport report : result.getReports()) {
                    // A report the server is still building has no usable link yet.
                    if (report.isComplete) {
                        reports.add(report);
                    }
                }
            }
        }
        if (!reports.isEmpty()) {
            handleReports(reports);
        }
    }

    abstract void handleReports(List<SharedReport> reports);

    /**
     * Whether the reports are shared right away: always, or by the form's boolean choice input.
     */
    static boolean shareAtOnce(UniversalForm.FormReportSharingMode mode, boolean isInputSelected) {
        return mode == UniversalForm.FormReportSharingMode.ALWAYS
                || (mode == UniversalForm.FormReportSharingMode.BY_INPUT_CHOICE && isInputSelected);
    }

    /**
     * A chooser to send the report links, named after the form.
     */
    static Intent createShareIntent(String formName, List<SharedReport> reports) {
        StringBuilder text = new StringBuilder();
        for (SharedReport report : reports) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(report.name).append(": ").append(report.url);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        if (formName != null) {
            share.putExtra(Intent.EXTRA_SUBJECT, formName);
        }
        share.putExtra(Intent.EXTRA_TEXT, text.toString());
        return Intent.createChooser(share, formName);
    }
}
