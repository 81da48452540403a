/*
 * Performs the GET on an AsyncTask worker thread and reports the outcome on the main thread.
 * doInBackground builds the URL with its query parameters and runs the call, then either returns
 * the body or records an exception in the error field. onPostExecute reads that field to choose
 * between the handler's onError and onSuccess. The error field is the only state the two phases
 * share.
 */
package com.solrafen.norranex.network;

import android.os.AsyncTask;

import com.solrafen.norranex.interfaces.AsyncHandler;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.network.exceptions.NorranexClientException;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A GET of a URL, with the RequestParams (if any) added as query parameters. The task's result is
 * the body text, or null when the call failed. With a handler, the text or the failure goes to it
 * on the main thread.
 */
public class GetRequest extends AsyncTask<Void, Void, String> {
    private final OkHttpClient httpClient;
    private final String url;
    private final RequestParams params;
    private final AsyncHandler handler;
    /**
     * Set by doInBackground when the call fails and read by onPostExecute, which AsyncTask runs
     * after doInBackground returns.
     */
    private Exception error;

    public GetRequest(OkHttpClient httpClient, String url, RequestParams params, AsyncHandler handler) {
        this.httpClient = httpClient;
        this.url = url;
        this.params = params;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL, which the second
            // catch below keeps as the error.
            final HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
                    // A key mapped to null adds no query parameter; other values go in as their
                    // String.valueOf text.
                    if (entry.getValue() != null) {
                        urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            final Request request = new Request.Builder().url(urlBuilder.build()).get().build();
            try (Response response = httpClient.newCall(request).execute()) {
                final ResponseBody body = response.body();
                // The body is read before the status check so that a failing answer's text ends up
                // in the exception message.
                final String text = body == null ? "" : body.string();
                if (!response.isSuccessful()) {
                    error = new NorranexClientException("HTTP " + response.code() + " for " + url + ": " + text);
                    return null;
                }
                return text;
            }
        } catch (IOException e) {
            error = new NetworkException("Request to " + url + " failed", e);
        } catch (IllegalArgumentException e) {
            error = e;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(String result) {
        if (handler == null) {
            return;
        }
        if (error != null) {
            handler.onError(error);
        } else {
            handler.onSuccess(result);
        }
    }
}
