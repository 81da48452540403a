package com.solrafen.norranex.ui.view.advanced.list.view;

import java.io.File;

/**
 * The view of a list of form reports, which also shows a report file.
 */
public interface FormReportListView extends AdvancedControlView {

    /**
     * @param contentType the report's MIME type as the server gave it, or null
     */
    void showReport(File reportFile, String contentType);
}
