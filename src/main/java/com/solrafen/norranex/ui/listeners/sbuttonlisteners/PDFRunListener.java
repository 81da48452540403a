/*
 * Opens a button's PDF, downloading it first when needed. The URL is mapped to a file in the
 * downloads cache. An existing file goes to a viewer through PdfViewerIntent with the file
 * provider authority. A missing file is fetched by PDFDownloadTask when the device is online, and
 * otherwise an error alert is shown. The URL is also stored on the button's value on every tap.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.norranex.asynctask.PDFDownloadTask;
import com.solrafen.norranex.config.values.SPdfButtonValue;
import com.solrafen.norranex.pdfviewer.PdfViewerIntent;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.view.SPDFButtonView;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import timber.log.Timber;

public class PDFRunListener implements Executor {

    private String url;
    private Context context;
    private SView view;

    public PDFRunListener(Context context, String pdfUrl, SView view) {
        this.url = pdfUrl;
        this.context = context;
        this.view = view;
    }

    @Override
    public void execute() {
        File pdfFile = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, "pdf", 2);
        ((SPdfButtonValue) ((SPDFButtonView) view).getValue()).setPdfUrl(url);
        if (pdfFile.exists()) {
            Intent intent = PdfViewerIntent.create(context, pdfFile.getAbsolutePath(), FileUtils.FILE_PROVIDER_AUTHORITY);
            // resolveActivity returns null when no installed app handles the intent, a case in
            // which startActivity would throw.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Timber.e("No PDF viewers found on device");
                Toast.makeText(context, "No PDF viewers found on device", Toast.LENGTH_LONG).show();
            }
        } else if (Utils.isConnected()) {
            new PDFDownloadTask(context, url, true, true) {
                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    // This download path only refreshes the view afterwards and does not open the
                    // viewer.
                    if (view instanceof SPDFButtonView) {
                        ((SPDFButtonView) view).refresh();
                    }
                }

            }.execute();

        } else {
            // Otherwise error alert
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            AlertDialog alertDialog = alert.create();
            alertDialog.setTitle(Utils.getLocalString("alertErrorTitle", "Error"));
            alertDialog.setMessage(Utils.getLocalString(("pdfLoadingErrorMessage"), "Can't download PDF."));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Utils.getLocalString("okButton", "OK"), (dialog, which) -> dialog.cancel());
            alertDialog.show();
        }
    }
}
