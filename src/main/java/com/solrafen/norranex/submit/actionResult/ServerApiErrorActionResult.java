/*
 * Wraps a server API error as a failed result whose text is the error's message. Because it keeps
 * the base retry rules, the submission is not kept queued.
 */
package com.solrafen.norranex.submit.actionResult;

import com.solrafen.norranex.network.exceptions.NorranexApiException;

/**
 * The server rejected the action with an API error.
 */
public class ServerApiErrorActionResult extends ActionResult {
    private final NorranexApiException exception;

    public ServerApiErrorActionResult(NorranexApiException exception) {
        super(false);
        this.exception = exception;
        setResult(exception.getMessage());
    }

    public NorranexApiException getException() {
        return exception;
    }
}
