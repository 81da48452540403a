/*
 * Holds the settings of a video recording input through plain getters and setters. These settings
 * are the field the video goes to, the field for its thumbnail, a length limit, a recording
 * quality and how the preview image is scaled, and each one starts at a default.
 */
package com.solrafen.norranex.config.controls;

import android.widget.ImageView;
import com.solrafen.norranex.config.FieldId;

/**
 * Input of a video recording of at most maxDuration seconds (0: no limit); thumbnailFieldId names
 * the field its thumbnail is submitted to.
 */
public class VideoInput extends FormInput implements HasFieldId, Scalable {
    private FieldId fieldId = FieldId.EMPTY;
    private String thumbnailFieldId = "";
    private int maxDuration;
    private RecordQuality recordQuality = RecordQuality.LOW;
    /**
     * Marked transient, so it is left out when the object is serialized; after Java
     * deserialization it is null, since field initializers do not run then.
     */
    private transient ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public VideoInput() {
    }

    public VideoInput(Control control) {
        super(control);
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public String getThumbnailFieldId() {
        return thumbnailFieldId;
    }

    public void setThumbnailFieldId(String thumbnailFieldId) {
        this.thumbnailFieldId = thumbnailFieldId;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public RecordQuality getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
