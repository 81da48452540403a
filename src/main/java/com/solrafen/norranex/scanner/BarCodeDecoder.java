/*
 * Builds a BarCodeResult from a scan bundle, rendering its image at imagePath.
 */
package com.solrafen.norranex.scanner;

import android.os.Bundle;

public interface BarCodeDecoder {
    BarCodeResult encode(Bundle intentResult, int width, int height, String imagePath);
}
