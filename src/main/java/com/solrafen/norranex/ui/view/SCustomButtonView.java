/*
 * Stacks an ImageView and a centered TextView, both filling a FrameLayout. init applies the
 * control's font and, when the control has a theme, its background, text color and scaled padding.
 * show either loads the image with Glide or clears it. setValue keeps a clone and redraws from it,
 * while setIcon and setText each change one part. setViewEnabled and setVisible also copy their
 * state into the held value, and taps reach the SButtonListener only while the view is enabled.
 */
package com.solrafen.norranex.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrafen.norranex.config.controls.Control;
import com.solrafen.norranex.config.themes.ButtonTheme;
import com.solrafen.norranex.config.themes.ButtonThemeFactory;
import com.solrafen.norranex.config.values.SFileTextValue;
import com.solrafen.norranex.config.values.SValue;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.interfaces.HasLinkedLabel;
import com.solrafen.norranex.interfaces.SViewListener;
import com.solrafen.norranex.ui.NorranexContext;
import com.solrafen.norranex.utils.StylingUtils;
import com.solrafen.norranex.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A configured button: its image with its title over it, on the background of the button's theme.
 * Its value (SFileTextValue) holds the image path and the title shown; until a value is set the
 * control's own image and title show. A tap goes to the SButtonListener, which runs the button's
 * action.
 */
public class SCustomButtonView extends FrameLayout implements SView, SClickable, HasLinkedLabel, View.OnClickListener {

    /**
     * Kept so that subclasses can read their own control type through getControl.
     */
    private final Control control;
    private String controlId;
    /**
     * Null until setValue, so getValue returns null for a button that shows only its control's
     * image and title.
     */
    private SFileTextValue value;
    private SButtonListener sButtonClickListener;
    private SView linkedLabel;
    private ImageView imageView;
    private TextView titleView;

    public SCustomButtonView(Context context, Control control) {
        super(context);
        this.control = control;
        this.controlId = control.getControlId();
        // init runs inside this constructor, before any subclass field initializers, so an
        // overriding init must not rely on subclass fields.
        init();
    }

    /**
     * Builds the button from its control. Subclasses that add to it call super first.
     */
    protected void init() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()),
                StylingUtils.getStyleByName(control.getCustomFontStyle()));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        ButtonTheme theme = control.getTheme();
        if (theme != null) {
            // Plain contexts use a scale of 1.0; with a scale of 1.5, a theme padding of 8 becomes
            // 12 px.
            double scale = getContext() instanceof NorranexContext
                    ? ((NorranexContext) getContext()).getNorranexResources().getScale() : 1.0;
            setBackground(ButtonThemeFactory.getBackgroundDrawable(theme, scale));
            titleView.setTextColor(theme.getTextColor());
            // The cast truncates: a padding of 7 at scale 1.5 gives 10.5, which becomes 10 px.
            int horizontal = (int) (theme.getTextPaddingHorizontal() * scale);
            int vertical = (int) (theme.getTextPaddingVertical() * scale);
            titleView.setPadding(horizontal, vertical, horizontal, vertical);
        }

        show(control.getImageUrl(), control.getTitle());
        setOnClickListener(this);
    }

    private void show(String imagePath, String title) {
        titleView.setText(title);
        if (StringUtils.isBlank(imagePath)) {
            // Clearing through Glide cancels any load still in progress, so an earlier image
            // cannot arrive after the blank one.
            GlideApp.with(this).clear(imageView);
            imageView.setImageDrawable(null);
        } else {
            GlideApp.with(this).load(imagePath).into(imageView);
        }
    }

    /**
     * Shows the image at url (none when blank); the title stays.
     */
    public void setIcon(String url) {
        // The current title is read back from the TextView so that show keeps it.
        show(url, titleView.getText().toString());
    }

    /**
     * Shows text as the title; the image stays.
     */
    public void setText(String text) {
        titleView.setText(text);
    }

    protected Control getControl() {
        return control;
    }

    @Override
    public void onClick(View v) {
        // Taps on a disabled button are dropped here even though the click listener stays
        // attached.
        if (isEnabled() && sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    @Override
    public void setSButtonClickListener(SButtonListener sButtonClickListener) {
        this.sButtonClickListener = sButtonClickListener;
    }

    @Override
    public SView getLinkedLabel() {
        return linkedLabel;
    }

    @Override
    public void setLinkedLabel(SView linkedLabel) {
        this.linkedLabel = linkedLabel;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        // A button's value does not change by the user's hand.
    }

    @Override
    public SValue getValue() {
        return value;
    }

    /**
     * Keeps a copy for this control and shows its image and title.
     */
    public void setValue(SFileTextValue value) {
        // An empty value shows no image but still shows its text, which may replace the control's
        // title with null.
        this.value = value.clone(getControlId());
        show(this.value.isEmpty() ? null : this.value.getPath(), this.value.getTextValue());
    }

    @Override
    public void setValue(SValue value) {
        setValue((SFileTextValue) value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Guards against calls made before init has created the child views.
        if (imageView != null) {
            imageView.setEnabled(enabled);
            titleView.setEnabled(enabled);
        }
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
        // The held value records the enabled state, so it matches what the view shows.
        if (value != null) {
            value.setEnabled(isEnabled);
        }
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
        // The visibility is also stored in the held value, matching setViewEnabled.
        if (value != null) {
            value.setVisible(visible);
        }
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }
}
