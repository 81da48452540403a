/*
 * Downloads a url with a blocking OkHttp call into a folder that newCachedFile picks for that url,
 * naming the file after the url's last path segment so its extension survives. The whole transfer
 * runs on the calling thread, and every failure reaches the caller as an IOException.
 */
package com.solrafen.norranex.asynctask;

import android.net.Uri;

import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.storage.InternalStorageProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a document into the app's download cache, under the last segment of its url (so the
 * file keeps its extension). Runs on the calling thread.
 */
public class FileLoader {
    private final String url;

    public FileLoader(String url) {
        this.url = url;
    }

    public File load() throws IOException {
        File folder = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url);
        // The cached path is used as a folder; if it is missing and cannot be created, load stops
        // before any network work.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        String name = Uri.parse(url).getLastPathSegment();
        // A url with no path segment, such as a bare host, falls back to the name document.
        File file = new File(folder, StringUtils.isBlank(name) ? "document" : name);

        OkHttpClient client = HttpClientFactory.createHttpClient();
        Request request = new Request.Builder().get().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status or a missing body throws with the server's status message; the
            // try-with-resources closes the response either way.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException(response.message());
            }
            FileUtils.copyInputStreamToFile(response.body().byteStream(), file);
        }
        return file;
    }
}
