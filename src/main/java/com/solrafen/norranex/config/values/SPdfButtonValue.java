/*
 * Adds three URLs to a file-text value: one for the PDF and one image for each loading state.
 * clone copies these URLs directly after the inherited copy runs.
 */
package com.solrafen.norranex.config.values;

public class SPdfButtonValue extends SFileTextValue {

    private static final long serialVersionUID = -4775283974110137347L;

    private String pdfUrl;
    private String notLoadedImageUrl;
    private String loadedImageUrl;

    public SPdfButtonValue() {
    }

    public SPdfButtonValue(String controlId) {
        super(controlId);
    }

    @Override
    public SPdfButtonValue clone(String controlId) {
        SPdfButtonValue value = new SPdfButtonValue(controlId);
        copyTo(value);
        // This runs after copyTo, so the given id is the one left on the copy.
        value.setControlId(controlId);
        // The three URLs are copied here because the inherited copyTo is typed to the base class
        // and does not copy fields declared in this class.
        value.pdfUrl = this.pdfUrl;
        value.notLoadedImageUrl = this.notLoadedImageUrl;
        value.loadedImageUrl = this.loadedImageUrl;
        return value;
    }

    public String getLoadedImageUrl() {
        return loadedImageUrl;
    }

    public String getNotLoadedImageUrl() {
        return notLoadedImageUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setLoadedImageUrl(String loadedImageUrl) {
        this.loadedImageUrl = loadedImageUrl;
    }

    public void setNotLoadedImageUrl(String notLoadedImageUrl) {
        this.notLoadedImageUrl = notLoadedImageUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
