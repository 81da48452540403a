/*
 * Holds where a video player finds its video and its thumbnail, each as a fixed URL or as a field
 * id, through plain getters and setters, on top of what NorranexButton carries.
 */
package com.solrafen.norranex.config.controls;

/**
 * Player of the video at mediaUrl (or the field mediaFieldId), with a thumbnail from
 * thumbnailUrl (or thumbnailFieldId).
 */
public class VideoPlayer extends NorranexButton {
    /**
     * All four start as empty strings rather than null, so a value that was never set reads as
     * empty and can be compared without a null check.
     */
    private String mediaUrl = "";
    private String mediaFieldId = "";
    private String thumbnailUrl = "";
    private String thumbnailFieldId = "";

    public VideoPlayer(Control control) {
        super(control);
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaFieldId() {
        return mediaFieldId;
    }

    public void setMediaFieldId(String mediaFieldId) {
        this.mediaFieldId = mediaFieldId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailFieldId() {
        return thumbnailFieldId;
    }

    public void setThumbnailFieldId(String thumbnailFieldId) {
        this.thumbnailFieldId = thumbnailFieldId;
    }
}
