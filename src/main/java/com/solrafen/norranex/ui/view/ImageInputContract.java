package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.config.values.SImageValue;

/**
 * View interface for inputting and modifying images
 */
public interface ImageInputContract {

    /**
     * Get image value
     */
    SImageValue getValue();

    int getWidth();

    int getHeight();

    /**
     * Check this image is empty
     */
    boolean isEmpty();

    /**
     * Current brush settings, the same pair kept in ImageInputState.
     */
    float getBrushSize();

    int getBrushColor();
}
