package com.solrafen.norranex.submit.actionResult;

import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.utils.Utils;

/**
 * An action that could not reach the server. The submission stays queued and is sent again later;
 * the remaining actions are not tried now.
 */
public class NetworkErrorActionResult extends ActionResult {
    private final NetworkException exception;
    private final boolean offline;

    protected NetworkErrorActionResult(NetworkException exception, boolean offline) {
        super(false);
        this.exception = exception;
        this.offline = offline;
        setResult(exception.getMessage());
    }

    /**
     * Offline when the device had no usable connection at the time of the failure (or the app is
     * in offline mode).
     */
    public static NetworkErrorActionResult from(NetworkException e) {
        return new NetworkErrorActionResult(e, !Utils.isConnected());
    }

    public NetworkException getException() {
        return exception;
    }

    public boolean isOffline() {
        return offline;
    }

    @Override
    public boolean isRecoverableAfterError() {
        return true;
    }

    @Override
    public boolean failNextOnError() {
        return true;
    }
}
