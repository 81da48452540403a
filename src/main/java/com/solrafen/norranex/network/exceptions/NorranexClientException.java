package com.solrafen.norranex.network.exceptions;

/**
 * Base of every failure of a call to the server: transport errors, error answers of the API and
 * answers that cannot be read.
 */
public class NorranexClientException extends Exception {

    public NorranexClientException(String message) {
        super(message);
    }

    public NorranexClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
