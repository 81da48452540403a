/*
 * Holds a file-upload control's value, adding a document type, an add type, a loaded path and a
 * string-to-string field mapping to the path and text of its parent classes. To clone, it builds a
 * blank instance, runs the chain of copyTo overloads from the base classes down to this one, and
 * then sets the new control id.
 */
package com.solrafen.norranex.config.values;

import com.solrafen.norranex.config.controls.FileUploadInput;

import java.util.HashMap;

public class SDataUploadValue extends SFileTextValue {

    private static final long serialVersionUID = 7966963087368998446L;
    private FileUploadInput.DocumentType documentType;
    /**
     * Starts as an empty map, not null. No setter exists, so callers fill it through the live map
     * that getFieldsMapping returns.
     */
    private HashMap<String, String> fieldsMapping = new HashMap<>();
    private FileUploadInput.AddType addType;
    private String loadedPath;

    public SDataUploadValue() {
        super();
    }

    public SDataUploadValue(String controlId) {
        super(controlId);
    }

    public static SDataUploadValue createEmpty() {
        SDataUploadValue val = new SDataUploadValue();
        val.setEmpty(true);
        return val;
    }

    @Override
    public SDataUploadValue clone(String newControlId) {
        SDataUploadValue clone = new SDataUploadValue();
        copyTo(clone);
        clone.setControlId(newControlId);
        return clone;
    }

    protected final void copyTo(SDataUploadValue aClone) {
        super.copyTo(aClone);
        aClone.loadedPath = this.loadedPath;
        aClone.addType = this.addType;
        aClone.documentType = this.documentType;
        // The entries are copied into a fresh map, so later edits to either instance's mapping do
        // not reach the other. If the source map is null, the clone keeps the empty map from its
        // field initializer.
        if (fieldsMapping != null) {
            aClone.fieldsMapping = new HashMap<>();
            aClone.fieldsMapping.putAll(fieldsMapping);
        }
    }

    public FileUploadInput.AddType getAddType() {
        return addType;
    }

    public FileUploadInput.DocumentType getDocumentType() {
        return documentType;
    }

    public HashMap<String, String> getFieldsMapping() {
        return fieldsMapping;
    }

    public String getLoadedPath() {
        return loadedPath;
    }

    public void setAddType(FileUploadInput.AddType addType) {
        this.addType = addType;
    }

    public void setDocumentType(FileUploadInput.DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setLoadedPath(String loadedPath) {
        this.loadedPath = loadedPath;
    }

}
