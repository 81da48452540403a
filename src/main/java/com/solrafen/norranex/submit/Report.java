package com.solrafen.norranex.submit;

import com.solrafen.norranex.config.controls.UniversalForm;

/**
 * How the reports of a submitted form are offered: the form's sharing mode, its dialog title and
 * whether the form's boolean choice input was checked.
 */
public class Report {
    public String formName;
    public UniversalForm.FormReportSharingMode sharingMode;
    public String reportDialogTitle;
    public boolean isInputSelected;
}
