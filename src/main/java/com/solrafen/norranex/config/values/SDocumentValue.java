/*
 * A file value that also stores a preview path next to the file path; cloning copies the inherited
 * path first, then the preview path, and then sets the new control id.
 */
package com.solrafen.norranex.config.values;

public class SDocumentValue extends SFileValue {
    private static final long serialVersionUID = -6930641841420424624L;
    private String previewPath;

    public SDocumentValue() {
        super();
    }

    public SDocumentValue(String controlId) {
        super(controlId);
    }

    /**
     * Emptiness for file values comes from the path in SFileValue.isEmpty, so this value reports
     * empty because no path is set yet.
     */
    public static SDocumentValue createEmpty() {
        SDocumentValue val = new SDocumentValue();
        val.setEmpty(true);
        return val;
    }

    @Override
    public SDocumentValue clone(String controlId) {
        SDocumentValue clone = new SDocumentValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    protected final void copyTo(SDocumentValue aClone) {
        super.copyTo(aClone);
        aClone.setPreviewPath(this.getPreviewPath());
    }
}
