/*
 * Sends one POST on the calling thread and reports network and HTTP failures as a value rather
 * than throwing them. execute builds the request with makeBody and an X-Request-Id header, then
 * wraps either the body text or an exception in a SyncCallResult. toError turns a non-2xx answer's
 * text into a NorranexClientException. A failed connection becomes a NetworkException.
 */
package com.solrafen.norranex.network;

import com.solrafen.norranex.network.exceptions.ErrorResponseParsingException;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.network.exceptions.NorranexApiExceptionHelper;
import com.solrafen.norranex.network.exceptions.NorranexClientException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * A blocking POST of RequestParams. The body is form-urlencoded, or multipart/form-data when a
 * value is a File. Null values are left out; other values are sent as their text. An HTTP status
 * other than 2xx is read as the server's error envelope.
 */
public class PostRequest {
    /**
     * File parts are sent with this generic binary type, whatever the file holds.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final OkHttpClient httpClient;
    private final String requestId;
    private final String url;
    private final RequestParams params;

    public PostRequest(OkHttpClient httpClient, String requestId, String url, RequestParams params) {
        this.httpClient = httpClient;
        this.requestId = requestId;
        this.url = url;
        this.params = params;
    }

    public SyncCallResult execute() {
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-Request-Id", requestId)
                .post(makeBody())
                .build();
        // try-with-resources closes the response, and so releases the connection, on every path
        // out of the block.
        try (Response response = httpClient.newCall(request).execute()) {
            final ResponseBody body = response.body();
            // A missing body counts as empty text, both for the success result and for the error
            // parser.
            final String text = body == null ? "" : body.string();
            if (response.isSuccessful()) {
                return new SyncCallResult(text);
            }
            Timber.w("<- %s; HTTP %d; body: %s", requestId, response.code(), text);
            return new SyncCallResult(toError(text, response.code()));
        } catch (IOException e) {
            return new SyncCallResult(new NetworkException("Request " + requestId + " to " + url + " failed", e));
        }
    }

    /**
     * Any exception the helper throws while reading the body is kept as an
     * ErrorResponseParsingException with the raw body and status, so the caller still receives a
     * NorranexClientException.
     */
    private static NorranexClientException toError(String body, int code) {
        try {
            return NorranexApiExceptionHelper.fromResponse(body, code);
        } catch (Exception e) {
            return new ErrorResponseParsingException(body, e, code);
        }
    }

    private RequestBody makeBody() {
        // The first pass only picks the encoding: a single File value anywhere switches the whole
        // body to multipart.
        boolean hasFile = false;
        for (Object value : params.getParams().values()) {
            if (value instanceof File) {
                hasFile = true;
                break;
            }
        }
        if (!hasFile) {
            final FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return builder.build();
        }
        // Parts follow the map's insertion order; a File becomes a part named by its key, with the
        // file's own name as filename, and other non-null values become plain text parts.
        final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
            final Object value = entry.getValue();
            if (value instanceof File) {
                final File file = (File) value;
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
            } else if (value != null) {
                builder.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        return builder.build();
    }
}
