/*
 * A form control that captures one image from the camera, the gallery, a cloud picker or a drawing
 * screen, shows it as the icon view's image and exposes it as an SImageValue. Results arrive
 * through onActivityResult and are routed by their "activityResultType" key. Photo files pass
 * through handleResult, which compresses them when a resolution is configured. setResult then
 * builds a fresh value and pushes it through setValue, which clones it with the control id, shows
 * or hides the image and notifies the view listener, before the user input listener is told.
 * Drawing inputs also keep a brush colour and size, which getState/loadState save and restore and
 * clear resets.
 */
package com.solrafen.norranex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.BasePhotoInput;
import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.controls.DrawingInput;
import com.solrafen.norranex.config.controls.FormInput;
import com.solrafen.norranex.config.controls.Scalable;
import com.solrafen.norranex.config.values.SImageValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.interfaces.HasSerializableState;
import com.solrafen.norranex.storage.InternalStorageProvider;
import com.solrafen.norranex.ui.view.MultiplePhotoInput.MultiplePhotoPresenter;
import com.solrafen.norranex.ui.view.styled.ImageIconInputView;
import com.solrafen.norranex.utils.FileUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SImageInputView extends ImageIconInputView implements ImageInputContract, WaitActivityResult, SCanBeCleared, HasSerializableState {

    /**
     * Starts as an empty value so isEmpty and getValue work before any setValue; setValue replaces
     * a null argument with a fresh empty value.
     */
    private SImageValue value = SImageValue.createEmpty();
    /**
     * Holds TYPE_PHOTO_INPUT or TYPE_DRAWING_INPUT; it picks the icon and decides whether brush
     * state is saved and restored.
     */
    private int type;
    /**
     * Brush defaults, restored by clear and overwritten by drawing results or loadState.
     */
    private int brushColor = Color.BLACK;
    private float brushSize = 10f;
    /**
     * Copied from a BasePhotoInput control; 0 means no compression, any positive value is turned
     * into pixels by MultiplePhotoPresenter.getResolutionInPx.
     */
    private int resolution = 0;

    public SImageInputView(final Context context, final int type) {
        super(context);
        init(type);
    }

    /**
     * Writes a compressed copy into a new timestamped file, limited to the configured resolution.
     * On IOException it logs and returns without calling setResult, so the previous image stays.
     * The source file is left in place.
     */
    private void compressPhoto(final File file) {
        final int outputResolution = MultiplePhotoPresenter.getResolutionInPx(resolution);
        final File outputFile = getImageFile();
        final String outputPath;
        try {
            outputPath = new Compressor()
                    .setMaxSize(outputResolution)
                    .compressToFile(file, outputFile)
                    .getAbsolutePath();
        } catch (IOException e) {
            Timber.e(e);
            return;
        }
        setResult(outputPath);
    }

    /**
     * Copies the content behind the uri into a new app-storage file. It returns null when no file
     * could be created or when opening or copying throws, and callers then skip handleResult.
     */
    private File copyPictureFromLibrary(final Uri uri) {
        final File file = getImageFile();
        if (file == null) {
            return null;
        }
        try {
            FileUtils.writeStreamToFile(getContext().getContentResolver().openInputStream(uri), file);
            return file;
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * The type depends on whether the control is a DrawingInput. The scale type falls back to
     * FIT_XY for controls that are not Scalable. Required is set only for a FormInput, and
     * resolution only for a BasePhotoInput, otherwise it stays 0 and no compression happens.
     */
    public static SImageInputView createView(final Context context, final Control inputControl) {
        SImageInputView v = new SImageInputView(context, inputControl instanceof DrawingInput ? TYPE_DRAWING_INPUT : TYPE_PHOTO_INPUT);
        v.setControlId(inputControl.getControlId());
        v.setScaleType(inputControl instanceof Scalable ? ((Scalable) inputControl).getImageScaleType() : ImageView.ScaleType.FIT_XY);
        if (inputControl instanceof FormInput) {
            v.setRequired(((FormInput) inputControl).isRequired());
        }
        if (inputControl instanceof BasePhotoInput) {
            v.resolution = ((BasePhotoInput) inputControl).getResolution();
        }
        return v;
    }

    /**
     * Names the file by the current millisecond count, so a count of 1234 gives "1234.jpg" in the
     * app's pictures storage.
     */
    private File getImageFile() {
        return InternalStorageProvider.getInstance()
                .getAppStorage()
                .pictures()
                .newFile(Long.toString(System.currentTimeMillis()) + ".jpg");
    }

    /**
     * With resolution 0 the file's own path becomes the value; with any positive resolution a
     * compressed copy's path is used instead.
     */
    private void handleResult(File imageFile) {
        if (needCompression()) {
            compressPhoto(imageFile);
        } else {
            setResult(imageFile.getAbsolutePath());
        }
    }

    private void init(final int type) {
        this.type = type;
        initIconResourceId(TYPE_DRAWING_INPUT == type? R.drawable.ic_input_drawing : R.drawable.ic_input_photo);
    }

    private boolean needCompression() {
        return resolution > 0;
    }

    /**
     * The empty flag comes from the path, so a null or "" path marks the value empty and hides the
     * image. The listener is notified after setValue, so it sees the new value.
     */
    private void setResult(String path) {
        SImageValue imageValue = new SImageValue();
        imageValue.setPath(path);
        imageValue.setEmpty(StringUtils.isEmpty(path));
        setValue(imageValue);
        notifyUserInputListener();
    }

    /**
     * getValue returns a clone, so these edits reach the view only through setValue. Unlike
     * setResult, no user input notification is sent.
     */
    @Override
    public void clear() {
        SImageValue value = getValue();
        value.setEmpty(true);
        value.setPath(null);
        setValue(value);
        brushSize = 10f;
        brushColor = Color.BLACK;
    }

    @Override
    public int getBrushColor() {
        return brushColor;
    }

    @Override
    public float getBrushSize() {
        return brushSize;
    }

    /**
     * Only drawing inputs carry state; photo inputs return null.
     */
    @Override
    public Serializable getState() {
        if (type != TYPE_DRAWING_INPUT) {
            return null;
        }
        ImageInputState state = new ImageInputState();
        state.brushColor = brushColor;
        state.brushSize = brushSize;
        return state;
    }

    public int getType() {
        return type;
    }

    @Override
    public SImageValue getValue() {
        // Returns a copy tagged with this control id, so callers can modify it without touching
        // the stored value.
        return value != null ? value.clone(getControlId()) : null;
    }

    @Override
    public boolean isEmpty() {
        return value == null || value.isEmpty();
    }

    @Override
    public void loadState(Serializable state) {
        // Photo inputs and states of any other class are ignored, leaving the brush unchanged.
        if (type != TYPE_DRAWING_INPUT || !(state instanceof ImageInputState)) {
            return;
        }
        ImageInputState imageInputState = (ImageInputState) state;
        brushColor = imageInputState.brushColor;
        brushSize = imageInputState.brushSize;
    }

    @Override
    public boolean onActivityResult(SBundle result) {
        // Returning false lets the caller offer the result to another control. Returning true
        // means consumed, even for cancelled or ignored results, which leave the value unchanged.
        if (!getControlId().equals(result.getControlId())) {
            return false;
        }

        if (result.getResultCode() != Activity.RESULT_OK) {
            return true;
        }

        // A missing key yields "", which matches no case, so the result is consumed with no
        // change.
        switch (result.getBundle().getString("activityResultType", "")) {
            case "takePhotoOption":
                // The camera writes to the path given under "output"; a null path is ignored.
                String path = result.getBundle().getString("output");
                if (path != null) {
                    handleResult(new File(path));
                }
                break;
            case "chooseLibraryOption":
                // Gallery content is copied into app storage, so the stored path does not depend
                // on the content uri.
                File file = copyPictureFromLibrary(result.getData().getData());
                if (file != null) {
                    handleResult(file);
                }
                break;
            case "cloudOption":
                Uri uri = result.getData().getData();
                // Only image MIME types are accepted; a null uri or a non-image file is dropped
                // silently.
                if (uri == null || !FileUtils.isImageMimeType(FileUtils.getMimeType(getContext(), uri))) {
                    break;
                }
                file = copyPictureFromLibrary(uri);
                if (file != null) {
                    handleResult(file);
                }
                break;
            case "drawPhotoOption":
                // Drawing results skip compression. Missing brush extras keep the current values,
                // and a missing "image_uri" gives "", which empties the value.
                Bundle data = result.getData().getExtras();
                if (data!=null) {
                    path = data.getString("image_uri", "");
                    brushSize = result.getData().getExtras().getFloat("stroke_width", brushSize);
                    brushColor = result.getData().getExtras().getInt("brush_color", brushColor);
                    setResult(path);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onClickInternal(View v) {
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);

        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Acts only when the enabled state actually changes, and mirrors the flag onto the stored
        // value.
        if (isEnabled() != isEnabled) {
            super.setEnabled(isEnabled);
            if (value != null) {
                value.setEnabled(isEnabled);
            }
        }
    }

    /**
     * A null argument becomes an empty value carrying this control id; otherwise a clone is
     * stored. The image is hidden when the value is flagged empty or its path is blank.
     */
    public void setValue(SImageValue value) {

        if (value == null) {
            this.value = SImageValue.createEmpty();
            this.value.setControlId(getControlId());
        } else {
            this.value = value.clone(getControlId());
        }

        String path = this.value.getPath();
        if (this.value.isEmpty() || StringUtils.isBlank(path)) {
            hideImage();
        } else {
            showImage(path);
        }
        notifyViewListener(this.value);
    }

    @Override
    public void setValue(SValue value) {
        setValue((SImageValue) value);
    }

    /**
     * Values accepted by the constructor's type argument.
     */
    public static final int TYPE_PHOTO_INPUT = 1;
    public static final int TYPE_DRAWING_INPUT = 2;
}
