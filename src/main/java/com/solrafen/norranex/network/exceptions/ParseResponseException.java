package com.solrafen.norranex.network.exceptions;

/**
 * A successful answer whose body could not be read as the expected type.
 */
public class ParseResponseException extends NorranexClientException {
    private final String responseType;

    public ParseResponseException(String responseType, String message, Throwable cause) {
        super("Cannot parse response as " + responseType + ": " + message, cause);
        this.responseType = responseType;
    }

    public String getResponseType() {
        return responseType;
    }
}
