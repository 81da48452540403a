/*
 * Config of an image control that copies its base from a Control and can bind to a data field
 * holding the picture, with ratio and scaling set through setters.
 */
package com.solrafen.norranex.config.controls;

import android.widget.ImageView;
import com.solrafen.norranex.config.FieldId;

/**
 * An image of the page: the picture at imageUrl, or the one held by imageFieldId.
 */
public class Image extends NorranexButton implements HasFieldId, Scalable {
    private FieldId imageFieldId = FieldId.EMPTY;
    private boolean keepOriginalRatio;
    /**
     * Transient, so Java serialization and Gson's default settings skip it; a new instance starts
     * at FIT_XY.
     */
    private transient ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public Image(Control control) {
        super(control);
    }

    /**
     * Reports imageFieldId, so callers going through HasFieldId see the image field.
     */
    @Override
    public FieldId getFieldId() {
        return imageFieldId;
    }

    public FieldId getImageFieldId() {
        return imageFieldId;
    }

    public void setImageFieldId(FieldId imageFieldId) {
        this.imageFieldId = imageFieldId;
    }

    public void setKeepOriginalRatio(boolean keepOriginalRatio) {
        this.keepOriginalRatio = keepOriginalRatio;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
