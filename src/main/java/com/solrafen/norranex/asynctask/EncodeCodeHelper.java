package com.solrafen.norranex.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.solrafen.norranex.config.values.SCodeValue;
import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.scanner.BarCodeDecoder;
import com.solrafen.norranex.scanner.BarCodeDecoderImpl;
import com.solrafen.norranex.scanner.BarCodeResult;
import com.solrafen.norranex.storage.InternalStorageProvider;

import java.io.File;

/**
 * Puts a scanner result into a code value: the scanned text and an image of the code, rendered
 * to a new file among the app's photos.
 */
public final class EncodeCodeHelper {

    private EncodeCodeHelper() {
    }

    /**
     * Fills value from the scan result intent. A result without data leaves value unchanged.
     */
    public static SCodeValue encodeFrom(SCodeValue value, Intent data, int width, int height) {
        if (data == null || data.getExtras() == null) {
            return value;
        }
        File imageFile = InternalStorageProvider.getInstance().getAppStorage().photos()
                .newFile("code_" + System.currentTimeMillis() + ".png");
        BarCodeDecoder decoder = new BarCodeDecoderImpl();
        BarCodeResult result = decoder.encode(data.getExtras(), width, height, imageFile.getAbsolutePath());
        if (result != null) {
            value.setTextValue(result.getCodeData());
            value.setPath(result.getBitmapPath());
            value.setEmpty(result.getCodeData() == null);
        }
        return value;
    }

    /**
     * The same off the main thread; the handler gets the filled value, or the failure, on the main
     * thread.
     */
    public static AsyncTask<Void, Void, SCodeValue> encodeFromAsync(Context context,
            final AsyncHandler<SCodeValue> handler, final SCodeValue value, final Intent data,
            final int width, final int height) {
        return new AsyncTask<Void, Void, SCodeValue>() {
            private Exception error;

            @Override
            protected SCodeValue doInBackground(Void... voids) {
                try {
                    return encodeFrom(value, data, width, height);
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SCodeValue result) {
                if (error != null) {
                    handler.onError(error);
                } else {
                    handler.onSuccess(result);
                }
            }
        };
    }
}
