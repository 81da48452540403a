package com.solrafen.norranex.submit.actionResult;

import com.solrafen.norranex.ui.view.SharedReport;

import java.util.List;

/**
 * Result of an action whose response carries shared reports (email and PDF form submits).
 */
public class ReportActionResult extends ActionResult {

    public void addSharedReports(List<SharedReport> sharedReports) {
        reports.addAll(sharedReports);
    }
}
