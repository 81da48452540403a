package com.solrafen.norranex.config.controls;

import android.widget.ImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads how an image of a control is scaled into its frame.
 */
public final class ImageScaleType {

    private ImageScaleType() {
    }

    /**
     * Reads "imageScaleType": "aspectFit" keeps the ratio inside the frame, "aspectFill" keeps the
     * ratio and fills the frame, "center" keeps the original size. A missing or other value
     * stretches the image to the frame (FIT_XY).
     */
    public static ImageView.ScaleType parseFromJson(JsonObject json) {
        JsonElement el = json.get("imageScaleType");
        if (el == null || el.isJsonNull()) {
            return ImageView.ScaleType.FIT_XY;
        }
        switch (el.getAsString()) {
            case "aspectFit":
                return ImageView.ScaleType.FIT_CENTER;
            case "aspectFill":
                return ImageView.ScaleType.CENTER_CROP;
            case "center":
                return ImageView.ScaleType.CENTER;
            default:
                return ImageView.ScaleType.FIT_XY;
        }
    }
}
