package com.solrafen.norranex.interfaces;

/**
 * Follows the upload of one file.
 */
public interface UploadProgressListener {

    /**
     * @param bytesCurrent bytes sent so far
     * @param bytesTotal   size of the file
     */
    void onProgressChanged(long bytesCurrent, long bytesTotal);
}
