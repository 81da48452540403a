package com.solrafen.norranex.config.controls;

/**
 * A form that can be shown over a PDF template.
 */
public interface PdfForm {
    String getPdfTemplate();

    boolean isViewAsPdf();
}
