package com.solrafen.norranex.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Downloads a url into a file, optionally behind a progress dialog. onPostExecute gets the file,
 * or null with isHasErrors() set when the download failed; a failed download leaves no file.
 */
abstract class DownloadTask extends AsyncTask<Void, Void, File> {
    protected final Context context;
    protected final String url;
    private final boolean showProgress;
    private ProgressDialog progressDialog;
    private boolean hasErrors;
    private String mimeType;

    DownloadTask(Context context, String url, boolean showProgress) {
        this.context = context;
        this.url = url;
        this.showProgress = showProgress;
    }

    /** Where the download is stored. */
    abstract File getTargetFile();

    /** The mime type when the server sends none. */
    abstract String getDefaultMimeType();

    public boolean isHasErrors() {
        return hasErrors;
    }

    /**
     * The content type the server gave the file (without parameters), else the default one.
     */
    public String getMimeType() {
        return mimeType != null ? mimeType : getDefaultMimeType();
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = ProgressDialog.show(context, null,
                    Utils.getLocalString("downloadingMessage", "Downloading..."), true, false);
        }
    }

    @Override
    protected File doInBackground(Void... voids) {
        File file = getTargetFile();
        OkHttpClient client = HttpClientFactory.createHttpClient();
        Request request = new Request.Builder().get().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException(response.code() + " " + response.message());
            }
            if (response.body().contentType() != null) {
                mimeType = response.body().contentType().type() + "/" + response.body().contentType().subtype();
            }
            FileUtils.copyInputStreamToFile(response.body().byteStream(), file);
            return file;
        } catch (Exception e) {
            Timber.e(e, "Download of %s failed", url);
            hasErrors = true;
            FileUtils.deleteQuietly(file);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
