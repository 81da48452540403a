/*
 * Holds a QR code button's settings, built from a generic control: the text to encode, an image
 * address and a camera flag, all filled in by setters after construction.
 */
package com.solrafen.norranex.config.controls;

/**
 * Button that shows a QR code holding qrCodeContent.
 */
public class QRCodeButton extends NorranexButton {
    /**
     * Starts as an empty string, not null, until set.
     */
    private String qrCodeContent = "";
    private String qrCodeImageUrl = "";
    /**
     * False until setUseFrontCamera is called.
     */
    private boolean useFrontCamera;

    public QRCodeButton(Control control) {
        super(control);
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    public void setQrCodeImageUrl(String qrCodeImageUrl) {
        this.qrCodeImageUrl = qrCodeImageUrl;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }
}
