package com.solrafen.norranex.submit.actionResult;

import com.solrafen.norranex.network.exceptions.NetworkException;
import com.solrafen.norranex.utils.Utils;

/**
 * The form's files could not be uploaded: the submission stays unfinished and is tried again.
 */
public class UploadFilesActionResult extends NetworkErrorActionResult {

    private UploadFilesActionResult(NetworkException exception, boolean offline) {
        super(exception, offline);
    }

    public static UploadFilesActionResult from(NetworkException e) {
        return new UploadFilesActionResult(e, !Utils.isConnected());
    }
}
