/*
 * Handles a browser button click. If the control is not a browser button set to download a file,
 * it falls back to the parent class, which opens the button's form. Otherwise it takes the URL
 * from the control, or failing that from a raw field of the parent form's item, and rejects empty
 * or invalid URLs with a toast. It downloads the file in the background, then tries to open it
 * with an installed viewer. On failure it shows a message chosen by whether the device is online.
 */
package com.solrafen.norranex.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.solrafen.norranex.asynctask.XLSXDownloadTask;
import com.solrafen.norranex.config.controls.BrowserButton;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.values.SFormValue;
import com.solrafen.norranex.utils.FileUtils;
import com.solrafen.norranex.utils.Utils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SBrowserDownloadFileListener extends SFormButtonClick {
    private Context context;

    public SBrowserDownloadFileListener(Context context, Control control, SFormValue parentFormValue) {
        super(control, parentFormValue);
        this.context = context;
    }

    @Override
    public void execute() {
        // Can return null, which is treated like a non-download button.
        BrowserButton browserControl = BrowserButton.getBrowserControl(getControl());

        if (browserControl == null || !browserControl.isFileDownload()) {
            super.execute();
        } else {
            String urlString = browserControl.getUrl();

            if (StringUtils.isEmpty(urlString)) {
                // A blank control URL falls back to the item field named by the button; this path
                // needs the parent form value and its item to be present.
                urlString = (String) getParentFormValue().getDatasourceItem().getRawValues().get(browserControl.getUrlFieldId());
                if (StringUtils.isEmpty(urlString)) {
                    Toast.makeText(context, "Nothing to download", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // A syntactically invalid URL is refused before any download starts.
            if (URLUtil.isValidUrl(urlString)) {
                new XLSXDownloadTask(context, urlString, true) {
                    @Override
                    protected void onPostExecute(File file) {
                        // The parent's post-execute runs first, before the file or the error flag
                        // is used.
                        super.onPostExecute(file);
                        Toast toast;
                        if (!isHasErrors()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The file is shared through a FileProvider URI with a read grant, so
                            // the external viewer can open a file it does not own.
                            intent.setDataAndType(FileUtils.convertUriForFileProvider(context, file), this.getMimeType());
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Checking for a handling activity avoids an
                            // ActivityNotFoundException. The return skips the toast once a viewer
                            // is launched.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                                return;
                            }
                            Timber.e("No viewers found on device");
                            toast = Toast.makeText(context, "No viewers found on device", Toast.LENGTH_LONG);
                        } else {
                            String errorKey;
                            String errorDefault;
                            // Connectivity is checked when the download finishes, so an offline
                            // device gets the more specific message.
                            if (!Utils.isConnected()) {
                                errorKey = "noInternetConnection";
                                errorDefault = "No internet connection";
                            } else {
                                errorKey = "networkErrorTitle";
                                errorDefault = "Network error";
                            }
                            toast = Toast.makeText(context,
                                    Utils.getLocalString(errorKey, errorDefault),
                                    Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    }
                }.execute();
            } else {
                Toast.makeText(context, "Can not download. Incorrect url", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
