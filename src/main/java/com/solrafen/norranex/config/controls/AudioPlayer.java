/*
 * Holds the settings of an audio player; the JSON constructor reads only the seek bar flag, and
 * every other setting comes from the base button or from the setters.
 */
package com.solrafen.norranex.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.norranex.config.themes.ControlTheme;

/**
 * Player of the audio at mediaUrl, or at the address held by the field mediaFieldId.
 */
public class AudioPlayer extends NorranexButton {
    /**
     * Both sources start empty rather than null.
     */
    private String mediaUrl = "";
    private String mediaFieldId = "";
    private boolean showSeekBar = true;
    /**
     * Has no default; it stays null until setColorTheme is called.
     */
    private ControlTheme colorTheme;

    public AudioPlayer() {
    }

    /**
     * Reads "showSeekBar" (0 hides the seek bar).
     */
    public AudioPlayer(NorranexButton button, JsonObject json) {
        // Starts from the settings of the given button before reading anything from the JSON.
        super(button);
        // An absent key keeps the default true; any value other than 0 shows the seek bar, so 2
        // shows it and 0 hides it.
        if (json.has("showSeekBar")) {
            showSeekBar = json.get("showSeekBar").getAsInt() != 0;
        }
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

    public boolean isShowSeekBar() {
        return showSeekBar;
    }

    public void setShowSeekBar(boolean showSeekBar) {
        this.showSeekBar = showSeekBar;
    }

    public ControlTheme getColorTheme() {
        return colorTheme;
    }

    public void setColorTheme(ControlTheme colorTheme) {
        this.colorTheme = colorTheme;
    }
}
