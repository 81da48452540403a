/*
 * getInstance lazily builds one shared client, pairing an OkHttpClient with an ApiConverter whose
 * Gson reads and writes Date fields through a UTC adapter. execute wraps executeSync in a Single.
 * executeSync tags each call with a fresh random request id, has the converter build the HTTP
 * request and parse the answer, and turns failed calls into exceptions.
 */
package com.solrafen.norranex.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solrafen.norranex.network.commands.ApiRequest;
import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.network.exceptions.NorranexClientException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import io.reactivex.Single;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * Runs ApiRequests against the server: each request is posted as ApiConverter builds it, and the
 * JSON answer is read into the request's response type. An HTTP status other than 2xx carries the
 * {"error": {...}} envelope and becomes the matching NorranexApiException; a failed connection
 * becomes NetworkException.
 */
public class NorranexApiClient {
    /**
     * The format of the dates in the server's answers, for example "2021-03-07T10:15:30.000Z".
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Volatile so that a thread which sees it non-null in the double-checked getInstance also sees
     * a fully built client.
     */
    private static volatile NorranexApiClient instance;

    private final OkHttpClient httpClient;
    private final ApiConverter converter;

    NorranexApiClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, utcDateAdapter())
                .create();
        this.converter = new ApiConverter(gson);
    }

    /**
     * One SimpleDateFormat serves both directions of the adapter; that class is not thread-safe,
     * so every format and parse call locks on it.
     */
    private static TypeAdapter<Date> utcDateAdapter() {
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // In the pattern the 'Z' is a literal letter, not a zone field, so the zone has to be
        // fixed to UTC here for the text to mean UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                synchronized (format) {
                    out.value(format.format(value));
                }
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                // A JSON null becomes a null Date; the token has to be consumed or the reader
                // stays on it.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                final String text = in.nextString();
                try {
                    synchronized (format) {
                        return format.parse(text);
                    }
                } catch (ParseException e) {
                    // A string that does not match the pattern surfaces as Gson's
                    // JsonSyntaxException, with the text as the message.
                    throw new JsonSyntaxException(text, e);
                }
            }
        };
    }

    public static NorranexApiClient getInstance() {
        if (instance == null) {
            synchronized (NorranexApiClient.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // build only one client.
                if (instance == null) {
                    instance = new NorranexApiClient(HttpClientFactory.createHttpClient());
                }
            }
        }
        return instance;
    }

    /**
     * The request is sent when the Single is subscribed to, on the subscriber's scheduler.
     */
    public <T> Single<T> execute(final ApiRequest<T> request) {
        return Single.fromCallable(() -> executeSync(request));
    }

    /**
     * Sends the request on the calling thread and returns the parsed answer.
     */
    @SuppressWarnings("unchecked")
    public <T> T executeSync(ApiRequest<T> request) throws NorranexClientException {
        // The id links the request to the warning logged for a failing answer and to the
        // NetworkException message.
        final String requestId = UUID.randomUUID().toString();
        final Request httpRequest = converter.toRequest(request, requestId);
        try (Response response = httpClient.newCall(httpRequest).execute()) {
            final ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                final String errorBody = body == null ? "" : body.string();
                Timber.w("<- %s; HTTP %d; body: %s", requestId, response.code(), errorBody);
                final Exception error = converter.handleAPIError(errorBody, response.code());
                // A NorranexClientException from the converter is thrown as it is; any other
                // exception is wrapped, so callers only see the declared type.
                if (error instanceof NorranexClientException) {
                    throw (NorranexClientException) error;
                }
                throw new NorranexClientException(error.getMessage(), error);
            }
            return (T) converter.toResponse(body, request, requestId);
        } catch (IOException e) {
            // An IOException from the call, or from reading the error body, becomes a
            // NetworkException naming the request id and URL.
            throw new NetworkException("Request " + requestId + " to " + httpRequest.url() + " failed", e);
        }
    }
}
