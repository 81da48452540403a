package com.solrafen.norranex.config.controls;

import android.widget.ImageView;
import com.solrafen.norranex.config.FieldId;

/**
 * An input of photos. allowedActions is a bit mask: 1 lets the user take a photo, 2 choose one from
 * the library. resolution is the longest side a photo is scaled down to (0: kept as taken); with
 * allowMemos the user may draw on it.
 */
public abstract class BasePhotoInput extends FormInput implements HasFieldId, Scalable {
    private FieldId fieldId = FieldId.EMPTY;
    private int allowedActions = TAKE_PHOTO | CHOOSE_FROM_LIBRARY;
    private int resolution;
    private boolean allowMemos;
    private transient ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public static final int TAKE_PHOTO = 1;
    public static final int CHOOSE_FROM_LIBRARY = 2;

    protected BasePhotoInput() {
        super();
    }

    protected BasePhotoInput(Control control) {
        super(control);
    }

    public boolean isAllowTakePhoto() {
        return (allowedActions & TAKE_PHOTO) != 0;
    }

    public boolean isAllowChooseFromLibrary() {
        return (allowedActions & CHOOSE_FROM_LIBRARY) != 0;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public void setAllowedActions(int allowedActions) {
        this.allowedActions = allowedActions;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public boolean isAllowMemos() {
        return allowMemos;
    }

    public void setAllowMemos(boolean allowMemos) {
        this.allowMemos = allowMemos;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
