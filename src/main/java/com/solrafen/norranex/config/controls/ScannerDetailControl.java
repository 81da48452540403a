/*
 * Holds the settings of a QR code detail screen, created from a control id: the code text, an
 * image address and a camera flag.
 */
package com.solrafen.norranex.config.controls;

/**
 * Screen showing a QR code (qrCodeContent) or a scanned one.
 */
public class ScannerDetailControl extends NorranexButton {
    /**
     * Starts empty, not null, unless it is set to null.
     */
    private String qrCodeContent = "";
    private String qrCodeImageUrl = "";
    /**
     * False until setUseFrontCamera is called; read through isUseFrontCamera.
     */
    private boolean useFrontCamera;

    public ScannerDetailControl(String controlId) {
        setControlId(controlId);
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
