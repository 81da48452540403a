/*
 * Config of a drawing input bound to one data field, with the picture it starts from and how that
 * picture is scaled; all three are set through setters after the Control-based constructor runs.
 */
package com.solrafen.norranex.config.controls;

import android.widget.ImageView;
import com.solrafen.norranex.config.FieldId;
import com.solrafen.norranex.interfaces.HasDefaultValue;

/**
 * Input of a drawing (or signature); defaultValue is the path or address of the picture it starts
 * with.
 */
public class DrawingInput extends FormInput implements HasFieldId, Scalable, HasDefaultValue {
    private FieldId fieldId = FieldId.EMPTY;
    /**
     * Starts empty rather than null.
     */
    private String defaultValue = "";
    /**
     * Transient, so Java serialization and Gson's default settings skip it; a new instance starts
     * at FIT_XY.
     */
    private transient ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public DrawingInput(Control control) {
        super(control);
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
