package com.solrafen.norranex.config.controls;

/**
 * Web view, shown in the frame of its page ("view") or on a screen of its own. It shows url (or the
 * address held by urlFieldId), an HTML text (or htmlFieldId), or a site unpacked from zipFileUrl
 * starting at indexPath, as codeSource says.
 */
public class BrowserButton extends NorranexButton {
    private String type = "";
    private String url = "";
    private String urlFieldId = "";
    private String html = "";
    private String htmlFieldId = "";
    private String codeSource = "";
    private String zipFileUrl = "";
    private String indexPath = "";
    private boolean newWebTab;
    private boolean fileDownload;
    private boolean cookieConfirmation;

    public BrowserButton(Control control) {
        super(control);
    }

    public BrowserButton(String controlId) {
        setControlId(controlId);
    }

    /**
     * The browser of a control: the control itself, or the browser a launcher button wraps. Null
     * when there is none.
     */
    public static BrowserButton getBrowserControl(Control control) {
        if (control instanceof BrowserButton) {
            return (BrowserButton) control;
        }
        Control wrapped = control != null ? control.getWrappedControl() : null;
        return wrapped instanceof BrowserButton ? (BrowserButton) wrapped : null;
    }

    public static boolean isBrowserControl(Control control) {
        return getBrowserControl(control) != null;
    }

    public boolean isNeedCookieConfirmation() {
        return cookieConfirmation;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(String urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getHtmlFieldId() {
        return htmlFieldId;
    }

    public void setHtmlFieldId(String htmlFieldId) {
        this.htmlFieldId = htmlFieldId;
    }

    public String getCodeSource() {
        return codeSource;
    }

    public void setCodeSource(String codeSource) {
        this.codeSource = codeSource;
    }

    public String getZipFileUrl() {
        return zipFileUrl;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public boolean isNewWebTab() {
        return newWebTab;
    }

    public void setNewWebTab(boolean newWebTab) {
        this.newWebTab = newWebTab;
    }

    public boolean isFileDownload() {
        return fileDownload;
    }

    public void setFileDownload(boolean fileDownload) {
        this.fileDownload = fileDownload;
    }

    public void setCookieConfirmation(boolean cookieConfirmation) {
        this.cookieConfirmation = cookieConfirmation;
    }
}
