package com.solrafen.norranex.config.controls;

/**
 * A control placed on the PDF view of a form; the frame is null when it is not on it.
 */
public interface PdfControl {
    NorranexFrame getPdfFrame();
}
