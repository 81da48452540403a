package com.solrafen.norranex.network.exceptions;

/**
 * An error answer (HTTP status other than 2xx) whose body is not the {"error": {...}} envelope.
 * The raw body and the status are kept.
 */
public class ErrorResponseParsingException extends NorranexClientException {
    private final String responseString;
    private final int responseCode;

    public ErrorResponseParsingException(String responseString, Throwable cause, int responseCode) {
        super("HTTP " + responseCode + ": " + responseString, cause);
        this.responseString = responseString;
        this.responseCode = responseCode;
    }

    public String getResponseString() {
        return responseString;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
