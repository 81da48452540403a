package com.solrafen.norranex.network.exceptions;

/**
 * The server could not be reached or the connection broke before an answer was read.
 */
public class NetworkException extends NorranexClientException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
