/*
 * Represents a video control that keeps a URL and a video id taken from YouTube-style links in it.
 * setVideoUrl is the only path that updates the id, through the static parser, and getYoutubeId
 * returns what was found. The field id reported to HasFieldId callers is the URL field id.
 */
package com.solrafen.norranex.config.controls;

import android.net.Uri;

import com.solrafen.norranex.config.FieldId;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class VideoButton extends NorranexButton implements HasFieldId {
    /**
     * Starts as FieldId.EMPTY, so getFieldId returns null only if setUrlFieldId was given null.
     */
    private FieldId urlFieldId = FieldId.EMPTY;
    private String urlFieldValue = null;
    private String videoUrl = "";
    /**
     * Empty until setVideoUrl runs; after that it is null whenever no id could be extracted.
     */
    private String videoId = "";

    public VideoButton(String controlId) {
        setControlId(controlId);
    }

    @Override
    public FieldId getFieldId() {
        return getUrlFieldId();
    }

    public FieldId getUrlFieldId() {
        return urlFieldId;
    }

    public String getYoutubeId() {
        return videoId;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    /**
     * Sets the Video URL
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        // Recomputed on every set, so a URL with no id replaces an earlier id with null.
        this.videoId = getVideoIdFromUrl(videoUrl);
    }

    public static String getVideoIdFromUrl(String videoURL) {
        String videoID = null;
        // Null, empty and whitespace-only URLs skip parsing, are logged, and give null.
        if (!StringUtils.isBlank(videoURL)) {

            Uri uri = Uri.parse(videoURL);
            try {
                // getHost is null for a string with no host, and the NullPointerException this
                // causes is caught below, logged, and leaves the result null.
                String host = uri.getHost().toLowerCase();
                if (host.endsWith("youtu.be")) {
                    List<String> pathSegments = uri.getPathSegments();
                    if (!pathSegments.isEmpty()) {
                        videoID = pathSegments.get(0);
                    }
                }
                if (host.endsWith("youtube.com")) {
                    videoID = uri.getQueryParameter("v");
                }
            } catch (Exception e) {
                Timber.e(e, e.toString());
            }
        } else {
            Timber.e("Youtube video url is NULL");
        }

        return videoID;
    }

}
