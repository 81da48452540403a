/*
 * Gives picture fields a shared frame that swaps between a loaded picture and a centred icon and
 * drives the themed background through drawable states. showImage and hideImage switch which child
 * is visible and call updateState, which rebuilds the drawable state from required, viewEnabled
 * and whether a picture shows. Subclasses set their icon in their constructor, handle taps in
 * onClickInternal, and report new values through notifyViewListener and user edits through
 * notifyUserInputListener.
 */
package com.solrafen.norranex.ui.view.styled;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.solrafen.norranex.config.themes.InputTheme;
import com.solrafen.norranex.config.themes.InputThemeBackgroundFactory;
import com.solrafen.norranex.config.themes.InputThemeFactory;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.ui.view.CustomViewStates;
import com.solrafen.norranex.ui.view.SButtonListener;
import com.solrafen.norranex.ui.view.SCanBeChanged;
import com.solrafen.norranex.ui.view.SClickable;
import com.solrafen.norranex.ui.view.SView;
import com.solrafen.norranex.utils.ViewUtils;

import timber.log.Timber;

/**
 * Base of the fields whose value shows as a picture (photo, drawing, map, code, video, document):
 * the picture when there is one, otherwise the field's icon in the middle. A tap runs
 * onClickInternal while the field is enabled. The frame follows the default input theme, and
 * shows as required while the field is required, enabled and shows no picture.
 */
public abstract class ImageIconInputView extends FrameLayout implements SView, SClickable, SCanBeChanged,
        View.OnClickListener {

    private static final String DRAWABLE_PREFIX = "drawable://";

    protected String controlId;
    protected SButtonListener sButtonClickListener;

    /**
     * Starts as the no-op listener so a value can be reported before a form attaches one.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;
    private final ImageView imageView;
    private final ImageView iconView;
    private boolean required;
    private boolean viewEnabled = true;

    public ImageIconInputView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setVisibility(GONE);
        // Added first, so the picture lies under the icon; only one of the two is visible at a
        // time.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The default theme (no name given) styles the frame; with no such theme the frame keeps
        // no background, and the scale is 1.0 unless the context is a NorranexContext.
        InputTheme theme = InputThemeFactory.getInputThemeByName(null, null);
        if (theme != null) {
            double scale = context instanceof NorranexContext
                    ? ((NorranexContext) context).getNorranexResources().getScale() : 1.0;
            setBackground(InputThemeBackgroundFactory.getDrawable(scale, theme, getResources()));
        }
        setOnClickListener(this);
    }

    /**
     * Runs the field's action for a tap.
     */
    protected abstract void onClickInternal(View view);

    @Override
    public void onClick(View view) {
        // Both the Android enabled flag and the form's own viewEnabled must be on for a tap to
        // reach the subclass.
        if (isEnabled() && isViewEnabled()) {
            onClickInternal(view);
        }
    }

    /**
     * The icon the field shows while it has no picture; set once, by the subclass' constructor.
     */
    protected void initIconResourceId(int iconResourceId) {
        setIconResourceId(iconResourceId);
    }

    public void setIconResourceId(int iconResourceId) {
        iconView.setImageResource(iconResourceId);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
    }

    /**
     * Shows the picture at path (a file path, a URL, or "drawable://" and a resource id) in place
     * of the icon.
     */
    public void showImage(String path) {
        RequestBuilder<Drawable> builder;
        // The path must not be null. After the prefix a whole-number resource id must follow;
        // anything else is logged and the icon is shown instead.
        if (path.startsWith(DRAWABLE_PREFIX)) {
            try {
                builder = GlideApp.with(this).load(Integer.parseInt(path.substring(DRAWABLE_PREFIX.length())));
            } catch (NumberFormatException e) {
                Timber.e(e);
                hideImage();
                return;
            }
        } else {
            builder = GlideApp.with(this).load(path);
        }
        // The icon is swapped out before Glide finishes loading, so the field stops showing as
        // required at once, even while the picture is still on its way.
        iconView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        builder.into(imageView);
        updateState();
    }

    /**
     * Drops the picture and shows the icon again.
     */
    public void hideImage() {
        // Clearing the Glide request first stops a load still running from filling the view after
        // the icon is back.
        GlideApp.with(this).clear(imageView);
        imageView.setImageDrawable(null);
        imageView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        updateState();
    }

    public void setRequired(boolean required) {
        this.required = required;
        updateState();
    }

    protected void updateState() {
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for two spare slots, one for each custom state merged below; mergeDrawableStates
        // writes into that room.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        // A required field stops showing as required once a picture is shown or the field is
        // disabled through setViewEnabled.
        if (required && viewEnabled && !isImageShown()) {
            mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET);
        }
        if (viewEnabled) {
            mergeDrawableStates(drawableState, CustomViewStates.ENABLE_VIEW_STATE_SET);
        }
        return drawableState;
    }

    private boolean isImageShown() {
        // View's constructor asks for the state before the image view exists.
        return imageView != null && imageView.getVisibility() == VISIBLE;
    }

    /**
     * Refreshes the frame before telling the listener, and tells it only while wantReceive is
     * true.
     */
    protected void notifyViewListener(SValue value) {
        updateState();
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    /**
     * Unlike notifyViewListener this does not refresh the drawable state; subclasses call it for a
     * change the user made.
     */
    public void notifyUserInputListener() {
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    @Override
    public void setSButtonClickListener(SButtonListener sButtonClickListener) {
        this.sButtonClickListener = sButtonClickListener;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        this.sViewListener = viewListener;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public boolean isViewEnabled() {
        return viewEnabled;
    }

    @Override
    public void setViewEnabled(boolean viewEnabled) {
        // Disabling the field also drops the required and enabled-view states from the frame.
        this.viewEnabled = viewEnabled;
        updateState();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
