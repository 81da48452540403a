package com.solrafen.norranex.ui;

import com.solrafen.norranex.config.controls.NorranexFrame;

/**
 * A context (activity) that lays out configured controls: it scales the canvas coordinates and
 * font sizes of the config to its screen.
 */
public interface NorranexContext {

    float getFontSize(float fontSize);

    NorranexFrame getNorranexFrame(NorranexFrame norranexFrame);

    NorranexResources getNorranexResources();

    boolean isOrientationChanged();
}
