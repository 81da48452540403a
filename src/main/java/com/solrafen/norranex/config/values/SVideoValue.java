/*
 * Video file value that adds a thumbnail string to what its file-value parent holds, and carries
 * the thumbnail over when cloned.
 */
package com.solrafen.norranex.config.values;

public class SVideoValue extends SFileValue {

    private static final long serialVersionUID = 6529671376407067896L;
    private String thumbnail;

    public SVideoValue() {
    }

    public SVideoValue(String controlId) {
        super(controlId);
    }

    public static SVideoValue createEmpty() {
        SVideoValue value = new SVideoValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SVideoValue clone(String controlId) {
        // Built with no control id; setControlId after copyTo puts in the one passed to clone.
        SVideoValue value = new SVideoValue();
        copyTo(value);
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SVideoValue value) {
        // Copies the thumbnail here; super.copyTo then copies the fields held by the parent types.
        value.thumbnail = this.thumbnail;
        super.copyTo(value);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
