/*
 * Handles a document control that accepts any file type: a wildcard mask and MIME type, a generic
 * document icon, and a plain empty value. It keeps no state beyond the base class and relies on
 * the base setResultFile to store picked files.
 */
package com.solrafen.norranex.ui.view.documentinput;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.DocumentUploadInput;
import com.solrafen.norranex.config.values.SDocumentValue;

import java.io.File;

public class AnyDocumentImplementation extends Implementation {

    public AnyDocumentImplementation(DocumentUploadInput control, DocumentInputViewContract view) {
        super(control, view);
    }

    @Override
    public SDocumentValue createEmptyValue() {
        return SDocumentValue.createEmpty();
    }

    @Override
    public String getFileMask() {
        return "*.*";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_document_file;
    }

    @Override
    public String getMimeType() {
        return "*/*";
    }

    @Override
    public String getThumbnailPath(File file) {
        // A null preview path makes the view's setFile leave the preview unset, so the generic
        // icon is shown instead of an image.
        return null;
    }
}
