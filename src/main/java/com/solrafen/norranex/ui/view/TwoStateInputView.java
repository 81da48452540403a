/*
 * Base for yes/no inputs built on CompoundButton, with subclasses supplying how a value is read
 * and written. Each checked change notifies the user input listener, if any. Optional yes and no
 * image URIs are loaded through Glide into a StateListDrawable background, one target per checked
 * state, so the image follows the checked state. Disabling the view dims that background, and
 * icons are loaded again after an orientation change.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.bumptech.glide.request.target.ViewTarget;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.imageloader.StateListDrawableTarget;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.ui.listeners.UserInputListener;
import com.solrafen.norranex.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public abstract class TwoStateInputView extends CompoundButton implements SView, CompoundButton.OnCheckedChangeListener, SCanBeChanged, ViewLifecycleListener {
    protected String controlId;
    /**
     * Starts as the DUMMY listener so it can be used without a null check until onDestroyView
     * clears it.
     */
    protected SViewListener sViewListener = SViewListener.DUMMY;
    protected UserInputListener userInputListener;
    private ViewTarget yesTarget = null;
    private ViewTarget noTarget = null;
    private String yesImageUri = null;
    private String noImageUri = null;
    /**
     * A negated attribute in a state set means the state is absent, so this matches the unchecked
     * state.
     */
    final int[] STATE_YES = {android.R.attr.state_checked};
    final int[] STATE_NO = {-android.R.attr.state_checked};

    public TwoStateInputView(Context context) {
        this(context, null);
    }

    public TwoStateInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoStateInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void applyBackgroundAlpha() {
        Drawable background = getBackground();
        if (background != null) {
            background.setAlpha(isEnabled() ? 255 : 70);
        }
    }

    /**
     * Pending loads into the old targets are cancelled before new ones are created.
     */
    private void clearTarget() {
        if (yesTarget != null) {
            GlideApp.with(getContext()).clear(yesTarget);
        }
        if (noTarget != null) {
            GlideApp.with(getContext()).clear(noTarget);
        }
    }

    private void init() {
        setClickable(true);
        setPadding(0, 0, 0, 0);
        setOnCheckedChangeListener(this);
    }

    private void loadInnerIcon() {
        clearTarget();
        // A fresh StateListDrawable is used for every load, and the targets fill it; alpha is
        // applied now because the background changed.
        StateListDrawable bckg = new StateListDrawable();
        setBackground(bckg);
        applyBackgroundAlpha();
        noTarget = new StateListDrawableTarget(this, STATE_NO, 128);
        yesTarget = new StateListDrawableTarget(this, STATE_YES, 129);
        // waitForLayout delays the load until the view has a size, and clearOnDetach releases the
        // request when the view leaves the window.
        GlideApp.with(getContext())
                .asDrawable()
                .fitCenter()
                .load(noImageUri)
                .into(noTarget)
                .waitForLayout()
                .clearOnDetach();

        GlideApp.with(getContext())
                .asDrawable()
                .fitCenter()
                .load(yesImageUri)
                .into(yesTarget)
                .waitForLayout()
                .clearOnDetach();
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public String getNoImageUri() {
        return noImageUri;
    }

    @Override
    public abstract SValue getValue();

    public String getYesImageUri() {
        return yesImageUri;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(TwoStateInputView.this);
    }

    public void loadIcon() {
        // Loading is skipped only when both URIs are blank; if just one is set, both loads still
        // run.
        if (StringUtils.isBlank(yesImageUri) && StringUtils.isBlank(noImageUri)) {
            return;
        }

        loadInnerIcon();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Icons are reloaded only when the orientation actually changed and at least one URI is
        // set.
        if (((NorranexContext) getContext()).isOrientationChanged()
                && (noImageUri != null || yesImageUri != null)) {
            loadInnerIcon();
        }
    }

    @Override
    public void onDestroyView() {
        // Both listeners are dropped, so later checked changes notify nobody.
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

    @Override
    public void setEnabled(boolean enabled) {
        // Alpha is reapplied after the state change so the background matches it.
        super.setEnabled(enabled);
        applyBackgroundAlpha();
    }

    public void setNoImageUri(String noImageUri) {
        this.noImageUri = noImageUri;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        this.sViewListener = listener;
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    @Override
    public abstract void setValue(SValue newValue);

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(TwoStateInputView.this, visible);
    }

    public void setYesImageUri(String yesImageUri) {
        this.yesImageUri = yesImageUri;
    }
}
