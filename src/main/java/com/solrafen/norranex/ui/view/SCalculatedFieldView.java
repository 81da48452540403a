/*
 * Shows a calculated value as a read-only text field built on SEditTextView. createView sets the
 * control id before init, because init looks the CalculatedField config up by that id. From that
 * config it sets alignment, frame, hint, font and visibility, and it switches off focus, clicks
 * and the cursor. setValue stores a clone of the SCalculatedValue and shows its calculated result
 * as text through SValueAdapter. clear empties the value, redraws it and notifies the view
 * listener.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.controls.CalculatedField;
import com.solrafen.norranex.config.values.SCalculatedValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.config.values.mapper.SValueAdapter;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.interfaces.ViewLifecycleListener;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class SCalculatedFieldView extends SEditTextView implements SView,
        SCanBeCleared,
        ViewLifecycleListener {

    /**
     * Starts as DUMMY and is set to null by onDestroyView, which is why notifySViewListener checks
     * for null before calling it.
     */
    protected SViewListener sViewListener = SViewListener.DUMMY;
    private SCalculatedValue value;
    private SValue defaultValue;

    public SCalculatedFieldView(Context context,
                                String inputThemeName) {
        super(context, inputThemeName);
    }

    public static SView createView(Context context,
                                   CalculatedField control) {
        SCalculatedFieldView cf = new SCalculatedFieldView(context, control.getInputThemeName());
        cf.setControlId(control.getControlId());
        cf.init();
        return cf;
    }

    @Override
    public void clear() {
        // Works on the value returned by getValue, then stores it back through setValue so the
        // shown text is refreshed before the listener hears of the change.
        SCalculatedValue value = getValue();
        value.clear();
        setValue(value);
        notifySViewListener();
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public SValue getDefaultValue() {
        return defaultValue;
    }

    public SCalculatedValue getValue() {
        // Hands out the result of clone rather than the stored field; a value must have been set
        // before this is called.
        return value.clone(getControlId());
    }

    // Configures the field as read-only text styled from the control's config
    protected void init() {
        // The control id must already be set, since the config lookup depends on it.
        CalculatedField control = (CalculatedField) GlobalApplication.getInstance().getAppConfig().getControlById(getControlId());
        // Alignment maps to horizontal gravity, staying LEFT for any case not listed, and is
        // always combined with vertical centering.
        int gravity = Gravity.LEFT;
        switch (control.getAlignment()) {
            case RIGHT:
                gravity = Gravity.RIGHT;
                break;
            case LEFT:
                gravity = Gravity.LEFT;
                break;
            case CENTER:
                gravity = Gravity.CENTER;
                break;
        }
        setGravity(gravity | Gravity.CENTER_VERTICAL);

        // Without a frame, both the styled background and the plain view background are removed.
        if (!control.isShowFrame()) {
            setShowBackground(false);
            setBackgroundColor(Color.TRANSPARENT);
        }

        if (StringUtils.isNotBlank(control.getPlaceHolder())) {
            setHint(control.getPlaceHolder());
        }
        // Font size and color come from the control only when no input theme applies. A size of
        // zero or less falls back to the app's initial text size; for example, a configured size
        // of 0 becomes getInitTextSize().
        if (control.getInputThemeName() == null || "None".equals(control.getInputThemeName())) {
            float textSize = (float) control.getFontSize();
            if (textSize <= 0) {
                textSize = GlobalApplication.getInstance().getAppConfig().getInitTextSize();
            }
            setTextSize(textSize);
            if (control.getFontColor() != null) {
                setTextColor(control.getFontColor());
            }
        }
        // Together these calls make the field display-only: it cannot take focus, cannot be
        // clicked or long-pressed, and shows no cursor.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setLongClickable(false);
        setClickable(false);
        setCursorVisible(false);
        setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()), StylingUtils.getStyleByName(control.getCustomFontStyle()));

        // INVISIBLE hides the field but keeps its space in the layout.
        if (!control.isVisible()) {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isViewEnabled() {
        return super.isViewEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    protected void notifySViewListener() {
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    @Override
    public void onDestroyView() {
        sViewListener = null;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setDefaultValue(SValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        this.sViewListener = listener;
    }

    public void setValue(SCalculatedValue value) {
        this.value = value.clone(getControlId());
        // The text shown is SValueAdapter.toString of the calculated result, not of the whole
        // value object.
        setText(SValueAdapter.toString(this.value.getCalculatedValue()));
    }

    @Override
    public void setValue(SValue value) {
        setValue(((SCalculatedValue) value));
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        super.setViewEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
