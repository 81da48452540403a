package com.solrafen.norranex.config;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The size, in points, of the canvas a form (or one PDF page) was designed on. Layouts scale
 * from it to the screen.
 */
@Keep
public class CanvasSettings {

    @SerializedName("width")
    private double width;
    @SerializedName("height")
    private double height;

    public CanvasSettings() {
    }

    public CanvasSettings(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }
}
