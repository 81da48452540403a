/*
 * Renders QR codes with ZXing's MultiFormatWriter, turns each one into an ARGB pixel array and
 * runs BarCodeScanner.decode on it with a format set from ScannerIntentBuilder. With the QR set,
 * decode must return the encoded text and the QR format. With the bar set, it must return null for
 * the same kind of image.
 */
package com.solrafen.norranex.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

public class BarCodeScannerTest {

    /**
     * Lays the matrix out row by row, putting (x, y) at y * width + x, so in a 200-wide matrix (3,
     * 2) lands at 403; set modules become opaque black and the rest opaque white.
     */
    private static int[] pixels(BitMatrix matrix) {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return pixels;
    }

    @Test
    public void findsTheQrCodeInAFrameAndNamesItsFormatAsBarCodeDecoderReadsIt() throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode("https://example.org/q/42", BarcodeFormat.QR_CODE, 200, 200);

        Result result = BarCodeScanner.decode(pixels(matrix), matrix.getWidth(), matrix.getHeight(),
                ScannerIntentBuilder.QR_FORMATS);

        assertEquals("https://example.org/q/42", result.getText());
        // The format is compared by its enum name as a string.
        assertEquals("QR_CODE", result.getBarcodeFormat().toString());
    }

    @Test
    public void barModeDoesNotReportAQrCode() throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode("42", BarcodeFormat.QR_CODE, 200, 200);

        // With only bar formats allowed, decode returns null rather than throwing.
        assertNull(BarCodeScanner.decode(pixels(matrix), matrix.getWidth(), matrix.getHeight(),
                ScannerIntentBuilder.BAR_FORMATS));
    }
}
