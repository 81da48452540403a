package com.solrafen.norranex.network.exceptions;

/**
 * A data source error whose internal code tells that the data source's OAuth token has expired,
 * so the user must authorize the data source again.
 */
public class AuthenticationTokenExpiredException extends NorranexApiException {
    private final int internalErrorCode;

    public AuthenticationTokenExpiredException(String message, int responseCode, int internalErrorCode) {
        super(message, responseCode, NorranexApiErrorCode.DATA_SOURCE_ERROR.apiCode);
        this.internalErrorCode = internalErrorCode;
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }
}
