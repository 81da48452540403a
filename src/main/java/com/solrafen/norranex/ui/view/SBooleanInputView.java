/*
 * Shows a boolean form control as an Android toggle button whose checked state mirrors an
 * SBooleanValue, which also tracks whether the answer is still empty. createView configures the
 * button from a BooleanInput. For CHECKBOX types with at least one image URI, it loads the yes and
 * no images through Glide into the checked and unchecked states of a StateListDrawable background.
 * setValue pushes a value into the button while the change listener is detached. User taps go
 * through toggle, which lets onCheckedChanged update the value and then notifies the user-input
 * and view listeners.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.bumptech.glide.request.target.ViewTarget;
import com.solrafen.norranex.config.controls.BooleanInput;
import com.solrafen.norranex.config.controls.BooleanInput.BooleanInputType;
import com.solrafen.norranex.config.values.SBooleanValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.imageloader.StateListDrawableTarget;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class SBooleanInputView extends ToggleButton implements SView,
        CompoundButton.OnCheckedChangeListener,
        SCanBeCleared,
        SCanBeChanged,
        ViewLifecycleListener {

    /**
     * State sets used as keys into the StateListDrawable background; the negative attribute in
     * STATE_NO matches the unchecked state, so each image is drawn only in its own state.
     */
    final int[] STATE_YES = new int[]{android.R.attr.state_checked};
    final int[] STATE_NO = new int[]{-android.R.attr.state_checked};
    /**
     * Starts as the DUMMY listener so toggle can call wantReceive before any real listener is set.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * Stays null until setValue runs; onCheckedChanged and toggle both read it, so a value must be
     * set before the user can tap the button.
     */
    private SBooleanValue value;
    private SBooleanValue defaultValue;
    private String controlId;
    private BooleanInputType type;
    /**
     * Both targets are kept so clearTarget can cancel earlier Glide loads before the images are
     * loaded again.
     */
    private ViewTarget yesTarget = null;
    private ViewTarget noTarget = null;
    private String yesImageUri = null;
    private String noImageUri = null;
    private UserInputListener userInputListener;

    public SBooleanInputView(Context context) {
        super(context);
        init();
    }

    public SBooleanInputView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The background is fully opaque when enabled and drawn at 70 of 255 when disabled, so a
     * disabled checkbox image looks faded.
     */
    private void applyBackgroundAlpha() {
        getBackground().setAlpha(isEnabled() ? 255 : 70);
    }

    /**
     * Cancels the Glide requests for both targets so an earlier load cannot write into the new
     * background.
     */
    private void clearTarget() {
        if (yesTarget != null) {
            GlideApp.with(getContext()).clear(yesTarget);
        }
        if (noTarget != null) {
            GlideApp.with(getContext()).clear(noTarget);
        }
    }

    public static SView createView(Context context,
                                   BooleanInput input) {
        SBooleanInputView booleanInputView = new SBooleanInputView(context);
        booleanInputView.setControlId(input.getControlId());
        booleanInputView.setType(input.getType());
        booleanInputView.setTypeface(StylingUtils.getTypeFaceOneOf(input.getCustomFontName()),
                StylingUtils.getStyleByName(input.getCustomFontStyle()));
        booleanInputView.setLabel(input.getYesLabel(), input.getNoLabel());
        // Only CHECKBOX types get image states; other types keep the default toggle background.
        if (input.getType().equals(BooleanInputType.CHECKBOX)) {
            booleanInputView.setYesImageUri(input.getYesImage());
            booleanInputView.setNoImageUri(input.getNoImage());
            booleanInputView.loadIcon();
        }
        return booleanInputView;
    }

    private void init() {
        removeAnimator();
        setPadding(0, 0, 0, 0);
        setOnCheckedChangeListener(this);
    }

    private void loadIcon() {
        // Nothing is loaded when both URIs are blank; if just one is set, both loads still run,
        // one of them with the blank URI.
        if (StringUtils.isBlank(yesImageUri) && StringUtils.isBlank(noImageUri)) {
            return;
        }
        loadInnerIcon();
    }

    // Loads the checked/unchecked images into the states of a StateListDrawable background
    private void loadInnerIcon() {
        // Order matters: old targets are cleared first, then a fresh empty StateListDrawable is
        // installed for the new targets to add their images to, and the alpha is applied to that
        // new background.
        clearTarget();
        setBackground(new StateListDrawable());
        applyBackgroundAlpha();
        noTarget = new StateListDrawableTarget(this, STATE_NO, 128);
        yesTarget = new StateListDrawableTarget(this, STATE_YES, 129);
        // waitForLayout delays each request until the view has a size for fitCenter, and
        // clearOnDetach releases it when the view leaves the window.
        GlideApp.with(getContext())
                .asDrawable()
                .fitCenter()
                .load(noImageUri)
                .into(noTarget)
                .waitForLayout()
                .clearOnDetach();
        GlideApp.with(getContext()).
                asDrawable()
                .fitCenter()
                .load(yesImageUri)
                .into(yesTarget)
                .waitForLayout()
                .clearOnDetach();
    }

    private void removeAnimator() {
        ViewUtils.clearStateListAnimator(this);
    }

    private void setLabel(String labelYes,
                          String labelNo) {
        // Null labels become empty text rather than being passed on as null.
        setTextOn(labelYes == null ? "" : labelYes);
        setTextOff(labelNo == null ? "" : labelNo);
    }

    @Override
    public void clear() {
        setValue(SBooleanValue.createEmpty());
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public SBooleanValue getDefaultValue() {
        return defaultValue;
    }

    public BooleanInputType getType() {
        return type;
    }

    public SBooleanValue getValue() {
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

    /**
     * Any checked change by the user marks the value as non-empty.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Runs only for changes made through toggle or the user, because setValue detaches this
        // listener while it sets the checked state.
        value.setChecked(isChecked);
        value.setEmpty(false);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The context must be a NorranexContext; images are reloaded only after an orientation
        // change and only when at least one URI is non-null.
        if (((NorranexContext) getContext()).isOrientationChanged()) {
            if (noImageUri != null || yesImageUri != null) {
                loadInnerIcon();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (sViewListener != null) {
            sViewListener = null;
        }
        if (userInputListener != null) {
            userInputListener = null;
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setDefaultValue(SBooleanValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled runs only on a real change of state, but the checkbox alpha is
        // reapplied on every call.
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
        }
        if (type == BooleanInputType.CHECKBOX) {
            applyBackgroundAlpha();
        }
    }

    public void setNoImageUri(String path) {
        this.noImageUri = path;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    public void setType(BooleanInputType type) {
        this.type = type;
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    public void setValue(SBooleanValue value) {
        // Stores the result of clone for this control id rather than the object passed in.
        this.value = value.clone(getControlId());
        // The listener is detached while setChecked runs, so a value set from code does not reach
        // onCheckedChanged and get marked non-empty. An empty value always shows unchecked; for
        // example, checked=true with empty=true shows off.
        setOnCheckedChangeListener(null);
        setChecked(this.value.isChecked() && !this.value.isEmpty());
        setOnCheckedChangeListener(this);
    }

    @Override
    public void setValue(SValue value) {
        setValue((SBooleanValue) value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    public void setYesImageUri(String uri) {
        this.yesImageUri = uri;
    }

    @Override
    public void toggle() {
        // super.toggle flips the checked state, which runs onCheckedChanged first, so the
        // listeners below receive the already updated value.
        super.toggle();
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }
}
