/*
 * Adds a list of PDF form fields to a document value and gives copies their own independent field
 * objects.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.ui.view.PDFForms.PdfField;

import java.util.ArrayList;
import java.util.List;

public abstract class SPdfDocumentValueBase extends SDocumentValue {

    /**
     * Starts as an empty list rather than null, though setPdfFormFields can still store null.
     */
    private List<PdfField> pdfFormFields = new ArrayList<>();

    public SPdfDocumentValueBase() {
    }

    public SPdfDocumentValueBase(String controlId) {
        super(controlId);
    }

    public final void copyTo(SPdfDocumentValueBase value) {
        super.copyTo(value);
        // If the source list is null, the target keeps whatever list it already had.
        if (pdfFormFields != null) {
            value.pdfFormFields = new ArrayList<>();
            for (PdfField pdfField : pdfFormFields) {
                // Each field is duplicated through PdfField's copy constructor, so editing a field
                // on the copy does not touch the source's fields.
                value.pdfFormFields.add(new PdfField(pdfField));
            }
        }
    }

    public List<PdfField> getPdfFormFields() {
        return pdfFormFields;
    }

    public void setPdfFormFields(List<PdfField> pdfFormFields) {
        this.pdfFormFields = pdfFormFields;
    }
}
