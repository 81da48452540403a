/*
 * Takes the text and format read from a scan bundle, encodes them again with ZXing into a
 * black-and-white PNG at a given path, and returns the text, a QR flag and the saved path
 * together. The bundle overload pulls SCAN_RESULT and SCAN_RESULT_FORMAT and delegates to the
 * string overload. That overload builds the result holder first and then asks the private Encoder
 * to write the image. Checked failures pass through rethrow unchanged, so callers receive them
 * without a throws clause.
 */
package com.solrafen.norranex.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class BarCodeDecoderImpl implements BarCodeDecoder {

    @Override
    public BarCodeResult encode(Bundle intentResult, int width, int height, String imagePath) {
        // Stays null when no bundle is given, so callers must handle a null result.
        BarCodeResult result = null;

        if (intentResult != null) {
            final String codeData = intentResult.getString("SCAN_RESULT");
            final String codeFormat = intentResult.getString("SCAN_RESULT_FORMAT");

            result = encode(codeFormat, codeData, width, height, imagePath);
        }

        return result;
    }

    public BarCodeResult encode(String format, String data, int width, int height, String path) {
        try {
            // Compares against the enum's name, so "QR_CODE" gives true, and a null format gives
            // false here.
            final boolean qrCode = BarcodeFormat.QR_CODE.toString().equals(format);
            final BarCodeResultImpl result = new BarCodeResultImpl(qrCode, data);
            // BarcodeFormat.valueOf throws on a null or unknown format name; that exception
            // reaches rethrow and propagates unchanged.
            final Encoder encoder = new Encoder(BarcodeFormat.valueOf(format), data, width, height);

            try {
                // Encoder returns null when data is null or ZXing rejects the content, so the
                // result can carry code data with a null bitmap path.
                String bitmapPath = encoder.encode(path);
                result.setBitmapPath(bitmapPath);
            } catch (WriterException e) {
                // The new IOException keeps the message and the cause of the WriterException, not
                // the WriterException itself.
                throw new IOException(e.getMessage(), e.getCause());
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so T is inferred as RuntimeException at the call site and
        // the original throwable escapes as is; no value is ever returned.
        throw (T) thrown;
    }

    private static class BarCodeResultImpl implements BarCodeResult {

        private String bitmapPath = null;
        private final boolean isQrCode;
        private final String codeData;

        BarCodeResultImpl(boolean isQrCode, String codeData) {
            this.isQrCode = isQrCode;
            this.codeData = codeData;
        }

        void setBitmapPath(String bitmapPath) {
            this.bitmapPath = bitmapPath;
        }

        @Override
        public String getBitmapPath() {
            return bitmapPath;
        }

        @Override
        public String getCodeData() {
            return codeData;
        }

        @Override
        public boolean isQrCode() {
            return isQrCode;
        }
    }

    private static class Encoder {

        private static final String TAG = "Encoder";

        private final BarcodeFormat format;
        private final String data;
        private final int width;
        private final int height;

        Encoder(BarcodeFormat format, String data, int width, int height) {
            this.format = format;
            this.data = data;
            this.width = width;
            this.height = height;
        }

        String encode(String path) throws WriterException, FileNotFoundException {

            String result = null;
            if (data == null) {
                return result;
            }

            // Requests UTF-8 so non-ASCII text is encoded as UTF-8 bytes.
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET,
                    "UTF-8");

            BitMatrix matrix;

            try {
                matrix = new MultiFormatWriter().encode(data,
                        this.format,
                        this.width,
                        this.height, hints);
            } catch (IllegalArgumentException iae) {
                // ZXing throws IllegalArgumentException for content or sizes it can't encode;
                // returning null here means no image rather than a failure.
                return result;
            }

            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            // Row-major layout: pixel (x, y) sits at y * matrixWidth + x, so in a 3-wide matrix
            // (1, 2) lands at index 7.
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

            FileOutputStream out = null;
            try {
                // FileNotFoundException from an unopenable path propagates to the caller's
                // rethrow.
                out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                result = path;
                bitmap.recycle();
            } finally {
                // Close errors are only logged, so a failed close still returns the path.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioe) {
                        Log.e(TAG, ioe.getMessage());
                    }
                }
            }

            return result;
        }

    }
}
