package com.solrafen.norranex.scanner;

/**
 * A scanned code: its text, whether it is a QR code, and the picture of the code rendered to a
 * file (null when nothing could be rendered).
 */
public interface BarCodeResult {
    String getBitmapPath();

    String getCodeData();

    boolean isQrCode();
}
