/*
 * Configures a label view from a Label control directly in its constructor and pushes text values
 * into it. init turns the control's alignment strings into one gravity and sends font size, color
 * and typeface. It then either turns on text transformation for scaled or button labels, or sets a
 * minimum height and lets the view grow. The font size is read from the control each time it is
 * sent: on init, on attach and on every orientation change.
 */
package com.solrafen.norranex.ui.mvpPresenters;

import android.graphics.Typeface;
import android.view.Gravity;

import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.config.controls.Label;
import com.solrafen.norranex.config.controls.NorranexFrame;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.mvpView.SimpleLabelViewContract;
import com.solrafen.norranex.utils.StylingUtils;

import org.apache.commons.lang3.StringUtils;

public class SimpleLabelPresenter implements LabelPresenter {
    private Label control;
    private STextValue value;
    private SimpleLabelViewContract viewContract;

    public SimpleLabelPresenter(Label label, boolean scale, SimpleLabelViewContract viewContract) {
        viewContract.setPresenter(this);
        this.viewContract = viewContract;
        this.control = label;
        init(scale);
    }

    private void init(boolean scale) {
        // Unlisted alignment strings keep LEFT; the switch needs a non-null string, since
        // switching on a null String throws NullPointerException.
        int horizontalGravity = Gravity.LEFT;
        switch (control.getTextAlignment()) {
            case "left":
                horizontalGravity = Gravity.LEFT;
                break;
            case "center":
                horizontalGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "right":
                horizontalGravity = Gravity.RIGHT;
                break;
        }

        int gravity;
        switch (control.getVerticalAlign()) {
            case "top":
                gravity = horizontalGravity | Gravity.TOP;
                break;
            // Unknown vertical values fall back to TOP, so "center" with an unlisted vertical
            // value gives CENTER_HORIZONTAL | TOP.
            case "middle":
                gravity = horizontalGravity | Gravity.FILL_VERTICAL;
                break;
            case "bottom":
                gravity = horizontalGravity | Gravity.BOTTOM;
                break;
            default:
                gravity = horizontalGravity | Gravity.TOP;
        }

        viewContract.setGravity(gravity);
        updateTextSize();
        viewContract.setTextColor(control.getColor());
        String customFontName = control.getCustomFontName();
        // An empty or null custom font name falls back to the app theme's global font before the
        // typeface lookup.
        if (StringUtils.isEmpty(customFontName)) {
            customFontName = NorranexApplication.getAppTheme().getGlobalFont();
        }
        Typeface typeface = StylingUtils.getTypeFaceOneOf(customFontName, "Verdana");
        viewContract.setTypeface(typeface);
        if (scale || control.isForButton()) {
            viewContract.setTransformationText(true);
        } else {
            // Without scaling, the frame height truncated to int becomes the minimum height and
            // the view grows past it with its text; no frame means no minimum.
            NorranexFrame frame = control.getFrame();
            if (frame != null) {
                int minHeight = (int) frame.getHeight();
                viewContract.setCustomMinHeight(minHeight);
            }
            viewContract.setAutoHeight(true);
        }
    }

    @Override
    public String getControlId() {
        return this.control.getControlId();
    }

    @Override
    public STextValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        setValue((STextValue) value);
    }

    /**
     * Called when the view linked with this presenter is attached to a window.
     */
    @Override
    public void onAttachedView() {
        updateTextSize();
    }

    @Override
    public void onOrientationChanged() {
        updateTextSize();
    }

    /**
     * The stored value comes from clone with this control's id, and null becomes a fresh empty
     * STextValue; the text goes to the view without HTML handling.
     */
    public void setValue(STextValue value) {
        if (value != null) {
            this.value = value.clone(getControlId());
        } else {
            this.value =  new STextValue(getControlId());
        }
        viewContract.setTextValue(this.value.getTextValue());
    }

    private void updateTextSize() {
        viewContract.setCustomTextSize((float) control.getFontSize());
    }

}
