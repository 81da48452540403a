package com.solrafen.norranex.network.amazon;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.ContentType;
import com.solrafen.norranex.interfaces.UploadProgressListener;
import com.solrafen.norranex.network.HttpClientFactory;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.network.exceptions.NorranexClientException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stores the files a form sends (photos, audio, video, PDFs) on the app's server. A file's resource
 * URL lies under "uploads/" on the processor URL's host, laid out as
 * uploads/{appDbId}/{ownerId}/{content type}/{folder}/{file name}; the file is PUT there and is
 * read back with a GET of the same URL.
 */
public class AwsWrapper {
    private static final String UPLOADS_PATH = "/uploads/";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static AwsWrapper instance;

    private final OkHttpClient httpClient;

    private AwsWrapper(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public static synchronized AwsWrapper get() {
        if (instance == null) {
            instance = new AwsWrapper(HttpClientFactory.createHttpClient());
        }
        return instance;
    }

    public String getResourceUrl(int appDbId, String ownerId, ContentType contentType, String folder, String fileName) {
        final HttpUrl processorUrl = HttpUrl.get(GlobalApplication.getInstance().getProcessorUrl());
        return processorUrl.newBuilder()
                .encodedPath(UPLOADS_PATH)
                .query(null)
                .addPathSegment(String.valueOf(appDbId))
                .addPathSegment(ownerId)
                .addPathSegment(contentType.name().toLowerCase(Locale.US))
                .addPathSegment(folder)
                .addPathSegment(fileName)
                .build()
                .toString();
    }

    /**
     * Uploads the file to the resource URL and returns the URL it can be read from.
     */
    public URL uploadFile(String resourceUrl, File file, UploadProgressListener uploadProgressListener) throws NetworkException {
        final Request request = new Request.Builder()
                .url(resourceUrl)
                .put(RequestBody.create(OCTET_STREAM, file))
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new NetworkException("Upload of " + file.getName() + " failed",
                        new NorranexClientException("HTTP " + response.code() + " for " + resourceUrl));
            }
            return new URL(resourceUrl);
        } catch (IOException e) {
            throw new NetworkException("Upload of " + file.getName() + " failed", e);
        }
    }
}
