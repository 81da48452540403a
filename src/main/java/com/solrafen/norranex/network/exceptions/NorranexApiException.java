package com.solrafen.norranex.network.exceptions;

/**
 * An error the server reported in its {"error": {"code", "message"}} envelope. The message is the
 * server's message; the code is the API code of the envelope, not the HTTP status.
 */
public class NorranexApiException extends NorranexClientException {
    private final int responseCode;
    private final int apiCode;

    public NorranexApiException(String message, int responseCode, int apiCode) {
        super(message);
        this.responseCode = responseCode;
        this.apiCode = apiCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getApiCode() {
        return apiCode;
    }

    public NorranexApiErrorCode getNorranexApiErrorCode() {
        return NorranexApiErrorCode.fromApiCode(apiCode);
    }
}
