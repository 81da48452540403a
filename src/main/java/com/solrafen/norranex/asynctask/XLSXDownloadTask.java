package com.solrafen.norranex.asynctask;

import android.content.Context;

import com.solrafen.norranex.storage.InternalStorageProvider;

import java.io.File;

/**
 * Downloads a spreadsheet (or any file a browse control links to) into the download cache; the
 * caller opens it in onPostExecute.
 */
public class XLSXDownloadTask extends DownloadTask {

    public XLSXDownloadTask(Context context, String url, boolean showProgress) {
        super(context, url, showProgress);
    }

    @Override
    File getTargetFile() {
        return InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, "xlsx", 2);
    }

    @Override
    String getDefaultMimeType() {
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    }
}
