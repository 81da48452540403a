package com.solrafen.norranex.scanner;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that starts the app's scanner. The scanner answers with the code's text in
 * SCAN_RESULT and the name of its format (e.g. "QR_CODE") in SCAN_RESULT_FORMAT.
 */
public class ScannerIntentBuilder {
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
    /** Comma-separated format names the scanner looks for; absent: every format. */
    public static final String SCAN_FORMATS = "SCAN_FORMATS";
    public static final String SAVE_HISTORY = "SAVE_HISTORY";
    public static final String USE_FRONT_CAMERA = "USE_FRONT_CAMERA";

    static final String QR_FORMATS = "QR_CODE";
    static final String BAR_FORMATS = "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,CODABAR,RSS_14,RSS_EXPANDED";

    private final Context context;
    private String formats;
    private boolean saveHistory;
    private boolean frontCamera;

    public ScannerIntentBuilder(Context context) {
        this.context = context;
    }

    /** Looks for QR codes only. */
    public ScannerIntentBuilder qrMode() {
        formats = QR_FORMATS;
        return this;
    }

    /** Looks for one-dimensional bar codes only. */
    public ScannerIntentBuilder barMode() {
        formats = BAR_FORMATS;
        return this;
    }

    /** Keeps each scanned code in the scanner's history. */
    public ScannerIntentBuilder saveHistory() {
        saveHistory = true;
        return this;
    }

    public ScannerIntentBuilder useFrontCamera() {
        frontCamera = true;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, ScannerActivity.class);
        if (formats != null) {
            intent.putExtra(SCAN_FORMATS, formats);
        }
        intent.putExtra(SAVE_HISTORY, saveHistory);
        intent.putExtra(USE_FRONT_CAMERA, frontCamera);
        return intent;
    }
}
