package com.solrafen.norranex.config.controls;

/**
 * Screen that scans QR codes, with the list of codes loaded before (loadQRCodeList), a scan button
 * and the actions on a scanned code unless notShowActions is set.
 */
public class QRScannerButton extends NorranexButton {
    private boolean loadQRCodeList;
    private boolean showScanButton;
    private boolean notShowActions;
    private boolean useFrontCamera;

    public QRScannerButton(String controlId) {
        setControlId(controlId);
    }

    public boolean getLoadQRCodeList() {
        return loadQRCodeList;
    }

    public boolean getNotShowActions() {
        return notShowActions;
    }

    public boolean getShowScanButton() {
        return showScanButton;
    }

    public void setLoadQRCodeList(boolean loadQRCodeList) {
        this.loadQRCodeList = loadQRCodeList;
    }

    public void setShowScanButton(boolean showScanButton) {
        this.showScanButton = showScanButton;
    }

    public void setNotShowActions(boolean notShowActions) {
        this.notShowActions = notShowActions;
    }

    public boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }
}
