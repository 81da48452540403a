package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.solrafen.norranex.config.controls.Image;
import com.solrafen.norranex.config.values.SFileValueBase;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.utils.ViewUtils;

import java.util.Objects;

import timber.log.Timber;

public class SImageView extends ImageView implements SView, SCanBeCleared {
    /**
     * The text after this prefix is parsed as an integer resource id.
     */
    private static final String DRAWABLE_PREFIX = "drawable://";

    protected String controlId;

    @Override
    public void setSViewListener(SViewListener viewListener) {
        //stub
    }

    private String defaultImageUrl;
    /**
     * Last URL passed to loadImage; used to skip repeat loads of the same image.
     */
    private String path = null;
    private SFileValueBase value;

    public SImageView(final Context context) {
        super(context);
    }

    public static SImageView createView(final Context context, final Image inputControl) {
        SImageView v = new SImageView(context);
        v.setControlId(inputControl.getControlId());
        v.setScaleType(inputControl.getImageScaleType());
        v.setDefaultImageUrl(inputControl.getImageUrl());
        return v;
    }

    /**
     * Clears the path through setValue. The default image appears only if the value reports itself
     * empty; otherwise a null path clears the image.
     */
    @Override
    public void clear() {
        SFileValueBase value = getValue();
        value.setPath(null);
        setValue(value);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public String getDefaultImageUrl() {
        return defaultImageUrl;
    }

    /**
     * Returns the stored instance, not a copy, so changes made by callers affect this view's
     * value.
     */
    @Override
    public SFileValueBase getValue() {
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    public void loadImage(final String url) {
        if (Objects.equals(url, path)) {
            return;
        }
        path = url;
        if (url == null) {
            setImageDrawable(null);
            GlideApp.with(this).clear(this);
            return;
        }
        RequestBuilder<Drawable> builder;
        if (url.startsWith(DRAWABLE_PREFIX)) {
            String idString = url.substring(DRAWABLE_PREFIX.length());
            int id;
            try {
                id = Integer.parseInt(idString);
            } catch (NumberFormatException e) {
                Timber.e(e);
                return;
            }
            builder = GlideApp.with(this).load(id);
        } else {
            builder = GlideApp.with(this).load(url);
        }
        builder.into(this)
                .waitForLayout()
                .clearOnDetach();
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setDefaultImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
    }

    @Override
    public void setValue(SValue value) {
        setValue((SFileValueBase) value);
    }

    /**
     * Stores a clone tagged with this control id. An empty value shows the default URL instead of
     * its own path.
     */
    public void setValue(SFileValueBase value) {
        this.value = (SFileValueBase) value.clone(getControlId());
        String path = this.value.isEmpty() ? getDefaultImageUrl() : this.value.getPath();
        loadImage(path);
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

}
