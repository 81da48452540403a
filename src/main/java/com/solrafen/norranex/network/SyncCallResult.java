package com.solrafen.norranex.network;

import com.solrafen.norranex.network.exceptions.NorranexClientException;

/**
 * Outcome of a blocking server call: either the answer's text or the exception the call ended
 * with.
 *
 * @param <T> the JSON type the caller reads validResponse as; the result itself keeps the text
 */
public class SyncCallResult<T> {
    public final String validResponse;
    public final NorranexClientException exception;

    public SyncCallResult(String validResponse) {
        this.validResponse = validResponse;
        this.exception = null;
    }

    public SyncCallResult(NorranexClientException exception) {
        this.validResponse = null;
        this.exception = exception;
    }

    public boolean hasError() {
        return exception != null;
    }

    /**
     * The answer's text, or an empty string when the call failed (the parsers that read it then
     * fail on their own terms).
     */
    public static String getStringResult(SyncCallResult result) {
        return result.hasError() ? "" : result.validResponse;
    }
}
