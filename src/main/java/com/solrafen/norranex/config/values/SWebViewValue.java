/*
 * Describes what a web-view control shows: a URL, inline HTML, a code source, a zip file URL with
 * an index path, and flags for a new tab and a PDF viewer. clear resets every field, and clone
 * copies all of them along with the SValue fields. Emptiness depends only on the URL.
 */
package com.solrafen.norranex.config.values;

import org.apache.commons.lang3.StringUtils;

public class SWebViewValue extends SValue {

    private static final long serialVersionUID = -8939095709150167443L;

    private boolean newWebTab;
    private boolean isPDFViewer;
    private String url;
    private String html;
    private String codeSource;
    private String zipFileUrl;
    private String indexPath;

    public SWebViewValue() {
    }

    public SWebViewValue(String controlId) {
        super(controlId);
    }

    @Override
    public void clear() {
        // Resets each field to its default, so a cleared value is empty and carries no html or zip
        // settings either.
        this.newWebTab = false;
        this.isPDFViewer = false;
        this.url = null;
        this.html = null;
        this.codeSource = null;
        this.zipFileUrl = null;
        this.indexPath = null;
    }

    @Override
    public SWebViewValue clone(String controlId) {
        SWebViewValue value = new SWebViewValue();
        copyTo(value);
        // After copyTo, so the given id replaces the one copied from this value.
        value.setControlId(controlId);
        return value;
    }

    protected final void copyTo(SWebViewValue value) {
        super.copyTo(value);
        value.newWebTab = this.newWebTab;
        value.isPDFViewer = this.isPDFViewer;
        value.url = this.url;
        value.html = this.html;
        value.codeSource = this.codeSource;
        value.zipFileUrl = this.zipFileUrl;
        value.indexPath = this.indexPath;
    }

    public String getCodeSource() {
        return codeSource;
    }

    public String getHtml() {
        return html;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public String getUrl() {
        return url;
    }

    public String getZipFileUrl() {
        return zipFileUrl;
    }

    @Override
    public boolean isEmpty() {
        // Only url counts: a value with html or a zip file URL but no url is still empty.
        return StringUtils.isEmpty(url);
    }

    public boolean isNewWebTab() {
        return newWebTab;
    }

    public boolean isPDFViewer() {
        return isPDFViewer;
    }

    public void setCodeSource(String codeSource) {
        this.codeSource = codeSource;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setNewWebTab(boolean newWebTab) {
        this.newWebTab = newWebTab;
    }

    public void setPDFViewer(boolean pdfView) {
        // Writes the isPDFViewer field that isPDFViewer() reads.
        isPDFViewer = pdfView;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
    }

}
