package com.solrafen.norranex.config.controls;

import android.widget.ImageView;

/**
 * A control showing an image scaled into its frame.
 */
public interface Scalable {
    ImageView.ScaleType getImageScaleType();
}
