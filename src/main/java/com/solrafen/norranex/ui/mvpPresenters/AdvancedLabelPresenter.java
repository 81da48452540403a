/*
 * Configures a label view from an AdvancedLabel control and the app theme, then pushes text values
 * into it. init reads the control's flags to set auto height, the line limit, auto shrink,
 * alignment, alpha, linking and selectability. It then applies the text and background themes,
 * where a theme set on the control wins over the app-wide one. The font size from the text theme
 * is kept in a field and re-sent to the view when the view is attached and, unless auto shrink is
 * on, when orientation changes. setValue stores a copy of the value under this control's id and
 * renders it as HTML when the control asks for it.
 */
package com.solrafen.norranex.ui.mvpPresenters;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;

import com.solrafen.norranex.config.controls.AdvancedLabel;
import com.solrafen.norranex.config.themes.AppTheme;
import com.solrafen.norranex.config.themes.BackgroundLabelTheme;
import com.solrafen.norranex.config.themes.BackgroundLabelThemeFactory;
import com.solrafen.norranex.config.themes.TextLabelTheme;
import com.solrafen.norranex.config.themes.common.Border;
import com.solrafen.norranex.config.themes.common.Padding;
import com.solrafen.norranex.config.values.STextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.ui.mvpView.AdvancedLabelViewContract;
import com.solrafen.norranex.utils.StylingUtils;

public class AdvancedLabelPresenter implements LabelPresenter {
    private AdvancedLabel control;
    private AdvancedLabelViewContract viewContract;
    private STextValue value;
    /**
     * Font size from the chosen text theme; it stays 0 until init runs applyTextLabelTheme, so a
     * view attached before init is sent size 0.
     */
    private float fontSize;

    /**
     * Registers itself on the view before storing fields; unlike SimpleLabelPresenter it does not
     * call init, so the caller must call init with the theme and scale.
     */
    public AdvancedLabelPresenter(AdvancedLabel control, AdvancedLabelViewContract viewContract) {
        viewContract.setPresenter(this);
        this.control = control;
        this.viewContract = viewContract;
    }

    public void init(AppTheme theme, double scale) {
        // Text transformation stays on unless the label grows with unlimited lines or its text is
        // HTML or auto-linked; for example, isAutoHeight with getLines() of 3 keeps it on and caps
        // the view at 3 lines.
        boolean transform = true;
        if (control.isAutoHeight()) {
            viewContract.setAutoHeight(true);
            int lines = control.getLines();
            if (lines == 0) {
                //Zero value means no limit for number of lines
                transform = false;
            } else {
                viewContract.setMaxLines(lines);
            }
        } else if (control.isAutoShrink()){
            viewContract.setAutoShrink(true);
        }
        if (control.isHtml() || control.isAutoLink()) {
            transform = false;
        }
        viewContract.setTransformationText(transform);

        int gravity = getGravity();
        viewContract.setGravity(gravity);

        double alpha = control.getAlpha();
        viewContract.setAlpha((float) alpha);

        if (control.isAutoLink()) {
            viewContract.setAutoLink(Linkify.ALL);
        }

        if (control.isSharingEnabled()) {
            viewContract.setTextIsSelectable(true);
        }

        applyTextLabelTheme(theme, scale);
        applyBackgroundLabelTheme(theme, scale);
    }

    @Override
    public String getControlId() {
        return control.getControlId();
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
        // With auto shrink on, rotation leaves the view's current size as it is instead of
        // resetting it to fontSize.
        if (!control.isAutoShrink()) {
            updateTextSize();
        }
    }

    /**
     * The stored value is the result of clone with this control's id, not the caller's object;
     * null becomes a new empty STextValue for this id.
     */
    public void setValue(STextValue value) {
        if (value != null) {
            this.value = value.clone(getControlId());
        } else {
            this.value =  new STextValue(getControlId());
        }
        CharSequence valueData = this.value.getTextValue();

        // HTML markup is parsed into styled text only here; init also turns off text
        // transformation for HTML labels.
        if (control.isHtml()) {
            //noinspection deprecation
            valueData = Html.fromHtml(valueData.toString());
        }

        viewContract.setTextValue(valueData);
    }

    private int getGravity() {
        int alignment = control.getAlignment();
        // 1 - center, 2 - right, anything else - left
        switch (alignment) {
            case 1:
                return Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.END;
            default:
                return Gravity.START;
        }
    }

    private void updateTextSize() {
        viewContract.setCustomTextSize(fontSize);
    }

    private void applyTextLabelTheme(AppTheme theme, double scale) {

        TextLabelTheme textLabelTheme = control.getTextLabelTheme();
        if (textLabelTheme == null) {
            textLabelTheme = theme.getTextLabelTheme();
        }
        // fontSize is stored before updateTextSize so that onAttachedView and onOrientationChanged
        // can re-apply the same size later.
        fontSize = textLabelTheme.getFontSize();
        updateTextSize();
        Typeface typeface = StylingUtils.getTypeFaceOneOf(textLabelTheme.getFontName(), "Verdana");
        viewContract.setTypeface(typeface);
        int textColor = textLabelTheme.getColor().getValue();
        viewContract.setTextColor(textColor);

        textLabelTheme.getShadow();
    }

    private void applyBackgroundLabelTheme(AppTheme theme, double scale) {

        BackgroundLabelTheme backgroundLabelTheme = control.getBackgroundLabelTheme();
        if (backgroundLabelTheme == null) {
            backgroundLabelTheme = theme.getBackgroundLabelTheme();
        }

        Drawable drawable = BackgroundLabelThemeFactory.getDrawable(backgroundLabelTheme, scale);
        viewContract.setBackground(drawable);

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        Border border = backgroundLabelTheme.getBorder();
        if (border != null) {
            // Each side's inset is the scaled border width plus the scaled padding, each truncated
            // to int on its own; for example, border 2, left padding 5 and scale 1.5 give 3 + 7 =
            // 10 on the left.
            int size = (int) (border.getWidth() * scale);
            left = size;
            top = size;
            right = size;
            bottom = size;
        }
        Padding padding = backgroundLabelTheme.getPadding();
        if (padding != null) {
            left += (int) (padding.getLeft() * scale);
            top += (int) (padding.getTop() * scale);
            right += (int) (padding.getRight() * scale);
            bottom += (int) (padding.getBottom() * scale);
        }


        viewContract.setPadding(left, top, right, bottom);
    }
}
