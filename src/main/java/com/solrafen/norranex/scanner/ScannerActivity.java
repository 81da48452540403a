/*
 * Decodes one image into a scanned code and returns it to the caller. onCreate either scans the
 * intent's data Uri at once or asks for an image and scans the picked one in onActivityResult.
 * scan decodes the bitmap and runs BarCodeScanner with the formats extra. It answers RESULT_OK
 * with the text and format, or RESULT_CANCELED, and finishes in both cases. When SAVE_HISTORY is
 * set, each code found is also appended to a string in private preferences.
 */
package com.solrafen.norranex.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.Result;
import com.norranex.forms.R;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * The app's scanner. It reads one frame, finds the code in it and answers with SCAN_RESULT and
 * SCAN_RESULT_FORMAT. The frame is the image whose Uri the intent carries as its data; without
 * one, the user picks an image (this stands in for the camera feed).
 */
public class ScannerActivity extends Activity {
    static final String HISTORY_PREFERENCES = "scanner_history";
    static final String HISTORY_KEY = "history";
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity does neither step again, so it neither rescans nor opens a second
        // picker; a pending pick still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Uri frame = getIntent().getData();
        if (frame != null) {
            scan(frame);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            scan(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void scan(Uri frameUri) {
        Result result = null;
        // The stream is closed on every path; a missing file or unreadable stream lands in the
        // catch and leaves result null.
        try (InputStream in = getContentResolver().openInputStream(frameUri)) {
            // decodeStream gives null for data that is not an image, which also ends as "no code
            // found".
            Bitmap frame = in == null ? null : BitmapFactory.decodeStream(in);
            if (frame != null) {
                // The formats come from the launching intent even when the frame came from the
                // picker.
                result = BarCodeScanner.decode(frame, getIntent().getStringExtra(ScannerIntentBuilder.SCAN_FORMATS));
            }
        } catch (IOException e) {
            Timber.e(e, "Can't read the frame to scan");
        }
        if (result == null) {
            Toast.makeText(this, R.string.scanner_no_code_found, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            String format = result.getBarcodeFormat().toString();
            if (getIntent().getBooleanExtra(ScannerIntentBuilder.SAVE_HISTORY, false)) {
                addToHistory(format, result.getText());
                Toast.makeText(this, R.string.msg_bulk_mode_scanned, Toast.LENGTH_SHORT).show();
            }
            Intent answer = new Intent()
                    .putExtra(ScannerIntentBuilder.SCAN_RESULT, result.getText())
                    .putExtra(ScannerIntentBuilder.SCAN_RESULT_FORMAT, format);
            setResult(RESULT_OK, answer);
        }
        finish();
    }

    /** One line per scanned code, the latest last: "FORMAT\ttext". */
    private void addToHistory(String format, String text) {
        SharedPreferences preferences = getSharedPreferences(HISTORY_PREFERENCES, MODE_PRIVATE);
        String history = preferences.getString(HISTORY_KEY, "");
        String entry = format + "\t" + text;
        // Example: history "QR_CODE\tabc" plus an EAN_13 code "123" becomes
        // "QR_CODE\tabc\nEAN_13\t123".
        preferences.edit().putString(HISTORY_KEY, history.isEmpty() ? entry : history + "\n" + entry).apply();
    }
}
