/*
 * Config of a document input that binds two data fields at once, one for the document's address
 * and one for its picture. It also holds the document type, the import, help and action settings,
 * and how the picture is scaled. The Control-based constructor sets none of these; each keeps its
 * default until its setter is called after construction.
 */
package com.solrafen.norranex.config.controls;

import android.widget.ImageView;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.config.HelpMessageMode;

/**
 * Input of a document. A PDF document can be filled in and signed; its address is submitted to
 * urlFieldId and a picture of it to imageFieldId. With useForImport the document fills the form.
 */
public class DocumentUploadInput extends FormInput implements HasFieldId, Scalable {
    /**
     * Both field ids start at FieldId.EMPTY rather than null.
     */
    private FieldId urlFieldId = FieldId.EMPTY;
    private FieldId imageFieldId = FieldId.EMPTY;
    /**
     * Stays INVALID until setDocumentType runs, so a config that never names a type leaves the
     * input in the unknown-type state.
     */
    private DocumentType documentType = DocumentType.INVALID;
    private String cloudStorage = "";
    private boolean useForImport;
    private boolean showActionForAddedElements;
    /**
     * Unlike the other fields this one has no default, so it stays null until setHelpMessageMode
     * is called and readers of getHelpMessageMode must handle null.
     */
    private HelpMessageMode helpMessageMode;
    private String helpMessageUrl = "";
    /**
     * Transient, so Java serialization and Gson's default settings skip it; a new instance starts
     * at FIT_XY until setImageScaleType gives another value, such as one from
     * ImageScaleType.parseFromJson.
     */
    private transient ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    /**
     * Which documents the input takes; INVALID for a type the app does not know.
     */
    public enum DocumentType {PDF, ANY, INVALID}

    public DocumentUploadInput(Control control) {
        super(control);
    }

    /**
     * Reports urlFieldId, not imageFieldId, so callers going through HasFieldId see the document's
     * address field.
     */
    @Override
    public FieldId getFieldId() {
        return urlFieldId;
    }

    public FieldId getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public FieldId getImageFieldId() {
        return imageFieldId;
    }

    public void setImageFieldId(FieldId imageFieldId) {
        this.imageFieldId = imageFieldId;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setCloudStorage(String cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public boolean isUseForImport() {
        return useForImport;
    }

    public void setUseForImport(boolean useForImport) {
        this.useForImport = useForImport;
    }

    public boolean isShowActionForAddedElements() {
        return showActionForAddedElements;
    }

    public void setShowActionForAddedElements(boolean showActionForAddedElements) {
        this.showActionForAddedElements = showActionForAddedElements;
    }

    public HelpMessageMode getHelpMessageMode() {
        return helpMessageMode;
    }

    public void setHelpMessageMode(HelpMessageMode helpMessageMode) {
        this.helpMessageMode = helpMessageMode;
    }

    public String getHelpMessageUrl() {
        return helpMessageUrl;
    }

    public void setHelpMessageUrl(String helpMessageUrl) {
        this.helpMessageUrl = helpMessageUrl;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
