/*
 * Downloads a PDF through DownloadTask into the download cache, with pdf as the extension
 * argument, then on the main thread either reports a failure with a toast or, when
 * openAfterDownload is set, hands the file to a PDF viewer intent. A successful download without
 * openAfterDownload just leaves the file in the cache.
 */
package com.solrafen.norranex.asynctask;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.norranex.pdfviewer.PdfViewerIntent;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import timber.log.Timber;

/**
 * Downloads a PDF into the download cache (where PDFRunListener looks for it) and, when asked,
 * opens it in a PDF viewer. A failed download is told to the user.
 */
public class PDFDownloadTask extends DownloadTask {
    private final boolean openAfterDownload;

    public PDFDownloadTask(Context context, String url, boolean showProgress, boolean openAfterDownload) {
        super(context, url, showProgress);
        this.openAfterDownload = openAfterDownload;
    }

    @Override
    File getTargetFile() {
        return InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, "pdf", 2);
    }

    @Override
    String getDefaultMimeType() {
        return "application/pdf";
    }

    @Override
    protected void onPostExecute(File file) {
        // Calls the base first so the progress dialog is dismissed before any toast or viewer
        // launch.
        super.onPostExecute(file);
        // null means the download failed; the base class has already deleted any partial file and
        // set isHasErrors.
        if (file == null) {
            Toast.makeText(context, Utils.getLocalString("pdfLoadingErrorMessage", "Can't download PDF."),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (openAfterDownload) {
            Intent intent = PdfViewerIntent.create(context, file.getAbsolutePath(), FileUtils.FILE_PROVIDER_AUTHORITY);
            // resolveActivity returns null when no installed app handles the intent, which keeps
            // startActivity from throwing ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Timber.e("No PDF viewers found on device");
                Toast.makeText(context, "No PDF viewers found on device", Toast.LENGTH_LONG).show();
            }
        }
    }
}
