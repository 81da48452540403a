package com.solrafen.norranex.config;

/**
 * The kind of file an upload carries. UNKNOWN marks a file that is not uploaded as one of the
 * known kinds.
 */
public enum ContentType {
    IMAGE, PHOTO_SET, AUDIO, VIDEO, PDF_REPORT, UNKNOWN
}
