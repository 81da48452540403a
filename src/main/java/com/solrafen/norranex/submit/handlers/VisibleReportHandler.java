/*
 * Offers a submission's complete reports through a share chooser, a yes/no dialog or a view
 * intent. The choice follows the sharing mode, dialog title and choice flag held in the Report,
 * and the work is done on the given context.
 */
package com.solrafen.norranex.submit.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.solrafen.norranex.config.controls.UniversalForm;
import com.solrafen.norranex.submit.Report;
import com.solrafen.norranex.ui.view.SharedReport;
import com.solrafen.norranex.utils.Utils;

import java.util.List;

/**
 * Offers the reports of a submission made in the foreground: shares them at once, asks the user
 * first (by user choice), or offers to view them (save with optional view). Reports that are only
 * saved are left on the server.
 */
public class VisibleReportHandler extends ReportHandler {
    private final Context context;
    private final Report report;

    public VisibleReportHandler(Context context, Report report) {
        this.context = context;
        this.report = report;
    }

    @Override
    void handleReports(final List<SharedReport> reports) {
        UniversalForm.FormReportSharingMode mode = report.sharingMode;
        if (shareAtOnce(mode, report.isInputSelected)) {
            // shareAtOnce is tested first, so BY_INPUT_CHOICE with the box unchecked falls through
            // to the else-ifs. It matches neither of them and shows nothing.
            context.startActivity(createShareIntent(report.formName, reports));
        } else if (mode == UniversalForm.FormReportSharingMode.BY_USER_CHOICE) {
            ask(Utils.getLocalString("shareReportMessage", "Do you want to share the report?"),
                    () -> context.startActivity(createShareIntent(report.formName, reports)));
        } else if (mode == UniversalForm.FormReportSharingMode.SAVE_OPTIONAL_VIEW) {
            // Only the first report is offered for viewing. handleResults calls here only with a
            // non-empty list, so get(0) exists.
            ask(Utils.getLocalString("viewReportMessage", "Do you want to view the report?"),
                    () -> view(reports.get(0)));
        }
    }

    /**
     * The No button has no listener and only closes the dialog; onYes runs on Yes alone.
     */
    private void ask(String message, final Runnable onYes) {
        new AlertDialog.Builder(context)
                .setTitle(report.reportDialogTitle)
                .setMessage(message)
                .setPositiveButton(Utils.getLocalString("YesButton", "Yes"), (dialog, which) -> onYes.run())
                .setNegativeButton(Utils.getLocalString("NoButton", "No"), null)
                .show();
    }

    private void view(SharedReport sharedReport) {
        // An ACTION_VIEW intent on the report link lets the system pick the app that opens it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharedReport.url)));
    }
}
