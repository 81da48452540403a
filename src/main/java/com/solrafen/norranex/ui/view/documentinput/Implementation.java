/*
 * Base for per-document-type behaviour, holding the control config and the view it calls back
 * into. Subclasses supply the value type, file filters, icon and thumbnail, and can override clear
 * and setResultFile.
 */
package com.solrafen.norranex.ui.view.documentinput;

import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.values.SDocumentValue;

import java.io.File;

public abstract class Implementation {

    protected final DocumentInputViewContract view;
    protected final DocumentUploadInput control;

    public Implementation(DocumentUploadInput control, DocumentInputViewContract view) {
        this.view = view;
        this.control = control;
    }

    public abstract SDocumentValue createEmptyValue();
    public abstract String getFileMask();
    public abstract String getMimeType();
    public abstract int getIconRes();
    public abstract String getThumbnailPath(File file);

    /**
     * Does nothing by default; only types with extra saved state need to override it.
     */
    public void clear() {
    }

    /**
     * The file is stored on the view before listeners are notified, so they see the new value.
     */
    public void setResultFile(File file) {
        view.setFile(file);
        view.notifyUserInputListener();
    }
}
