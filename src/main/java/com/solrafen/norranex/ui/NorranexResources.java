package com.solrafen.norranex.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.solrafen.norranex.config.CanvasSettings;
import com.solrafen.norranex.config.controls.NorranexFrame;

/**
 * Scales the config's canvas to the screen: the canvas width fills the screen width, so every
 * coordinate and font size is multiplied by screen width / canvas width. Without canvas settings a
 * canvas unit is one dp.
 */
public class NorranexResources {
    private final CanvasSettings canvasSettings;
    private double scale;
    private int orientation;
    private boolean orientationChanged;

    public NorranexResources(CanvasSettings canvasSettings, Resources resources) {
        this.canvasSettings = canvasSettings;
        this.orientation = resources.getConfiguration().orientation;
        this.scale = computeScale(resources.getDisplayMetrics());
    }

    private double computeScale(DisplayMetrics displayMetrics) {
        double canvasWidth = canvasSettings != null ? canvasSettings.getWidth() : 0;
        if (canvasWidth <= 0) {
            return displayMetrics.density;
        }
        return displayMetrics.widthPixels / canvasWidth;
    }

    public double getScale() {
        return scale;
    }

    /**
     * A config font size in pixels.
     */
    public float getFontSize(float fontSize) {
        return (float) (fontSize * scale);
    }

    /**
     * The frame in screen pixels. A negative width or height (fill the parent) is kept as it is.
     */
    public NorranexFrame getNorranexFrame(NorranexFrame frame) {
        double width = frame.getWidth() < 0 ? frame.getWidth() : frame.getWidth() * scale;
        double height = frame.getHeight() < 0 ? frame.getHeight() : frame.getHeight() * scale;
        return new NorranexFrame(frame.getTop() * scale, frame.getLeft() * scale, width, height);
    }

    /**
     * Whether the last configuration change turned the screen.
     */
    public boolean isOrientationChanged() {
        return orientationChanged;
    }

    public void updateConfiguration(Configuration newConfig, DisplayMetrics displayMetrics) {
        orientationChanged = newConfig.orientation != orientation;
        orientation = newConfig.orientation;
        scale = computeScale(displayMetrics);
    }
}
